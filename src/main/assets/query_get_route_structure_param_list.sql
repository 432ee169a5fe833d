SELECT STP.StructureTaskParameterID, STP.StructureTaskID, STP.ResponseSetID, STP.UnitID, U.Symbol AS UnitSymbol, U.Name AS UnitName, STP.Description, STP.ParameterType,
DTV.DateTimeValueID, DTV.DateTimeData, DTV.CollectedOn AS DateTimeValueCollectedOn, DTV.Comment AS DateTimeValueComment,
GV.GPSValueID, GV.LatitudeData, GV.LongitudeData, GV.AltitudeData, GV.Comment AS GPSValueComment, GV.CollectedOn AS GPSValueCollectedOn,
IV.ImageValueID, IV.ImageData, IV.Comment AS ImageValueComment, IV.CollectedOn AS ImageValueCollectedOn,
NV.NumericValueID, NV.NumericData, NV.Comment AS NumericValueComment, NV.CollectedOn AS NumericValueCollectedOn,
RV.ResponseValueID, RV.ResponseID AS ResponseValueResponseID, R.Description AS ResponseValueDescription, R.Value AS ResponseValue, RV.Comment AS ResponseValueComment, RV.CollectedOn AS ResponseValueCollectedOn,
SV.SignatureValueID, SV.SignatureImage, SV.SignatureJSON, SV.Comment AS SignatureValueComment, SV.CollectedOn AS SignatureValueCollectedOn,
TV.TextValueID, TV.TextData, TV.Comment AS TextValueComment, TV.CollectedOn AS TextValueCollectedOn,
VV.VibValueID, RSTP.RouteStructureTaskParameterID, VV.DCOffset, VV.ISO, VV.RSx1, VV.RSx2, VV.RSx4, VV.RSx5, VV.RSx6, VV.RSxH1, VV.RSxH2, VV.Carpet, VV.NSE, VV.IRDx1, VV.IRDx2, VV.gHF,
VV.RMSAcceleration, VV.RMSVelocity, VV.RMSDemodulation, VV.Comment AS VibValueComment, VV.CollectedOn AS VibValueCollectedOn,
STVP.StructureTaskVibParameterID, STVP.Position, STVP.Direction, STVP.CollectAcceleration, STVP.CollectVelocity, STVP.CollectDemodulation, STVP.CollectWaveform,
STVP.ASpectralLimitSetID, STVP.VSpectralLimitSetID, STVP.DSpectralLimitSetID
FROM routeStructure RS
INNER JOIN routeStructureTask RST ON RST.RouteStructureID = RS.RouteStructureID
INNER JOIN structureTask ST ON ST.StructureTaskID = RST.StructureTaskID
INNER JOIN routeStructureTaskParameter RSTP ON RSTP.RouteStructureTaskID = RST.RouteStructureTaskID
INNER JOIN structureTaskParameter STP ON STP.StructureTaskParameterID = RSTP.StructureTaskParameterID
LEFT JOIN unit U ON U.UnitID = STP.UnitID
LEFT JOIN dateTimeValue DTV ON DTV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN gpsValue GV ON GV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN imageValue IV ON IV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN numericValue NV ON NV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN responseValue RV ON RV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN response R ON R.ResponseID = RV.ResponseID
LEFT JOIN signatureValue SV ON SV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN textValue TV ON TV.RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID
LEFT JOIN vibValue VV ON VV.VibValueID = (SELECT VibValueID FROM vibValue WHERE RouteStructureTaskParameterID = RSTP.RouteStructureTaskParameterID AND isDeleted = 0 ORDER BY CollectedOn DESC LIMIT 1)
LEFT JOIN structureTaskVibParameter STVP ON STVP.StructureTaskParameterID = STP.StructureTaskParameterID
WHERE RS.AssignedInspectionID = ? AND RST.RouteStructureTaskID = ?
ORDER BY ST.TaskOrder, STP.SortOrder, RSTP.RouteStructureTaskParameterID
