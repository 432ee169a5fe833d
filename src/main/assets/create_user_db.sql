-- Schema of the per-user database: tables, then the views the app reads
CREATE TABLE client (ClientID INTEGER PRIMARY KEY, ClientName TEXT, ClientAddress TEXT, ContactPerson TEXT, ContactPhone TEXT, Phone2 TEXT, ContactEmail TEXT, LogoData BLOB, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE unitType (UnitTypeID INTEGER PRIMARY KEY, Description TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE userData (UserDataID INTEGER PRIMARY KEY, AccountsID INTEGER, UserID TEXT, Name TEXT, Role TEXT, ContactPhone TEXT, UserPhoto BLOB, MimeType TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, IsAdmin INTEGER, ExpiaryDate INTEGER, FreqUnit INTEGER, DateFormating INTEGER, IsHour24 INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureData (StructureDataID INTEGER PRIMARY KEY, FileContent TEXT, Extension TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE unit (UnitID INTEGER PRIMARY KEY, UnitTypeID INTEGER, Symbol TEXT, Name TEXT, Ratio REAL, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureStatus (StructureStatusID INTEGER PRIMARY KEY, ClientID INTEGER, Code TEXT, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, Color TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureCriticality (StructureCriticalityID INTEGER PRIMARY KEY, ClientID INTEGER, Code TEXT, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, Color TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE assetClass (AssetClassID INTEGER PRIMARY KEY, ClientID INTEGER, Code TEXT, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE responseSet (ResponseSetID INTEGER PRIMARY KEY, ClientID INTEGER, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE limitSet (LimitSetID INTEGER PRIMARY KEY, ClientID INTEGER, Description TEXT, AccAlarm REAL, AccWarningFrom REAL, AccInvestigateFrom REAL, VelAlarm REAL, VelWarningFrom REAL, VelInvestigateFrom REAL, DisAlarm REAL, DisWarningFrom REAL, DisInvestigateFrom REAL, DemAlarm REAL, DemWarningFrom REAL, DemInvestigateFrom REAL, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE spectralLimitSet (SpectralLimitSetID INTEGER PRIMARY KEY, AlarmTerm TEXT, ClientID INTEGER, ConcernHFTerm TEXT, CreatedBy TEXT, CreatedOn INTEGER, Description TEXT, HighFrequency REAL, InvestigationTerm TEXT, LastEditedBy TEXT, LastEditedOn INTEGER, NominalTerm TEXT, ParamType INTEGER, WarningTerm TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE failtFrequency (FailtFrequencyID INTEGER PRIMARY KEY, ClientID INTEGER, FFType TEXT, FTF REAL, BSF REAL, BPFO REAL, BPFI REAL, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE gcFrequency (GCFrequencyID INTEGER PRIMARY KEY, ClientID INTEGER, GCFCode TEXT, NoGears INTEGER, GRatio REAL, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE vibSignalProcessingSet (VibSignalProcessingSetID INTEGER PRIMARY KEY, ClientID INTEGER, Title TEXT, Description TEXT, NumAverages INTEGER, PercentOverlap INTEGER, AveragingMethod INTEGER, HPFilter INTEGER, DemodHPFilter INTEGER, DemodLPFilter INTEGER, Fmax INTEGER, Unit INTEGER, Lines INTEGER, SensorType INTEGER, RecorderMode INTEGER, RecordingTime INTEGER, CreatedOn INTEGER, CreatedBy TEXT, LastEditedOn INTEGER, LastEditedBy TEXT, AmplitudeType INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE route (RouteID INTEGER PRIMARY KEY, ClientID INTEGER, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE assetType (AssetTypeID INTEGER PRIMARY KEY, ClientID INTEGER, AssetClassID INTEGER, Code TEXT, Description TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE defAssetClassClient (DefAssetClassClientID INTEGER PRIMARY KEY, AssetClassID INTEGER, ClientID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE defCriticalityClient (DefCriticalityClientID INTEGER PRIMARY KEY, StructureCriticalityID INTEGER, ClientID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE response (ResponseID INTEGER PRIMARY KEY, ResponseSetID INTEGER, Description TEXT, Value TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE spectralLimitSetFreq (SpectralLimitSetFreqID INTEGER PRIMARY KEY, SpectralLimitSetID INTEGER, StartFrequency REAL, StopFrequency REAL, InvestigationLimit TEXT, WarningLimit TEXT, AlarmLimit TEXT, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, M_InvestigationLimit INTEGER, M_WarningLimit INTEGER, M_AlarmLimit INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE gcfValue (GCFValueID INTEGER PRIMARY KEY, GCFrequencyID INTEGER, RowNo INTEGER, Rot REAL, GMF REAL, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE assignedInspection (AssignedInspectionID INTEGER PRIMARY KEY, RouteID INTEGER, InspectedBy TEXT, ScheduleDate INTEGER, CompleteDate INTEGER, CompletedBy TEXT, DelegatedBy TEXT, IsComplete INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, IsPermanent INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structure (StructureID INTEGER PRIMARY KEY, ClientID INTEGER, ParentID INTEGER, StructureStatusID INTEGER, StructureCriticalityID INTEGER, Code TEXT, Description TEXT, SortOrder INTEGER, ObjectType TEXT, AssetClassID INTEGER, AssetTypeID INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureIdentification (StructureIdentificationID INTEGER PRIMARY KEY, StructureID INTEGER, Barcode TEXT, Longitude REAL, Latitude REAL, Altitude REAL, RPM REAL, NStructureDataID INTEGER, PStructureDataID INTEGER, SStructureDataID INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureGCFrequency (StructureGCFrequencyID INTEGER PRIMARY KEY, GCFrequencyID INTEGER, StructureID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureTask (StructureTaskID INTEGER PRIMARY KEY, StructureID INTEGER, Description TEXT, DurationHours REAL, TaskOrder INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE routeStructure (RouteStructureID INTEGER PRIMARY KEY, AssignedInspectionID INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, StructureID INTEGER, StructureOrder INTEGER, StructureStatusID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureTaskParameter (StructureTaskParameterID INTEGER PRIMARY KEY, Description TEXT, ParameterType INTEGER, ResponseSetID INTEGER, SortOrder INTEGER, StructureTaskID INTEGER, UnitID INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE routeStructureTask (RouteStructureTaskID INTEGER PRIMARY KEY, RouteStructureID INTEGER, StructureTaskID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureTaskNumParamLimit (StructureTaskNumParamLimitID INTEGER PRIMARY KEY, StructureTaskParameterID INTEGER, AlarmLO REAL, WarnLO REAL, InvestLO REAL, Nominal REAL, InvestHI REAL, WarnHI REAL, AlarmHI REAL, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureTaskVibParameter (StructureTaskVibParameterID INTEGER PRIMARY KEY, StructureTaskParameterID INTEGER, Position INTEGER, Direction TEXT, AVibSignalProcessingSetID INTEGER, VVibSignalProcessingSetID INTEGER, DVibSignalProcessingSetID INTEGER, WVibSignalProcessingSetID INTEGER, CollectAcceleration INTEGER, CollectVelocity INTEGER, CollectDemodulation INTEGER, CollectWaveform INTEGER, AStoreNormalWaveform INTEGER, VStoreNormalWaveform INTEGER, DStoreNormalWaveform INTEGER, LimitSetID INTEGER, CreatedBy TEXT, CreatedOn INTEGER, LastEditedBy TEXT, LastEditedOn INTEGER, ASpectralLimitSetID INTEGER, VSpectralLimitSetID INTEGER, DSpectralLimitSetID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE structureFaultFrequency (StructureFaultFrequencyID INTEGER PRIMARY KEY, FailtFrequencyID INTEGER, StructureTaskParameterID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE routeParameters (RouteParametersID INTEGER PRIMARY KEY, RouteID INTEGER, StructureID INTEGER, StructureTaskParameterID INTEGER, StructureOrder INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE routeStructureTaskParameter (RouteStructureTaskParameterID INTEGER PRIMARY KEY, RouteStructureTaskID INTEGER, StructureTaskParameterID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE parameterValueInstance (ParameterValueInstanceID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE numericValue (NumericValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, NumericData REAL, CollectedOn INTEGER, CollectedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE dateTimeValue (DateTimeValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, DateTimeData INTEGER, CollectedOn INTEGER, CollectedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE gpsValue (GPSValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, LongitudeData REAL, LatitudeData REAL, AltitudeData REAL, CollectedOn INTEGER, CollectedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE textValue (TextValueID INTEGER PRIMARY KEY, Comment TEXT, RouteStructureTaskParameterID INTEGER, TextData TEXT, CollectedOn INTEGER, CollectedBy TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE responseValue (ResponseValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, ResponseID INTEGER, CollectedOn INTEGER, CollectedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE signatureValue (SignatureValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, SignatureJSON TEXT, SignatureImage BLOB, CollectedOn INTEGER, CollectedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE imageValue (ImageValueID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, ImageData TEXT, CollectedOn INTEGER, CollectedBy TEXT, ContentType TEXT, Extension TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE additionalMultimedia (AdditionalMultimediaID INTEGER PRIMARY KEY, RouteStructureTaskParameterID INTEGER, Name TEXT, AdditionalMMData TEXT, Extension TEXT, ContentType TEXT, CreatedOn INTEGER, CreatedBy TEXT, Comment TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE vibValue (VibValueID INTEGER PRIMARY KEY, ParameterValueInstanceID INTEGER, RouteStructureTaskParameterID INTEGER, DCOffset REAL, ISO REAL, RSx1 REAL, RSx2 REAL, RSx4 REAL, RSx5 REAL, RSx6 REAL, RSxH1 REAL, RSxH2 REAL, Carpet REAL, NSE REAL, IRDx1 REAL, IRDx2 REAL, gHF REAL, RMSAcceleration REAL, RMSVelocity REAL, RMSDemodulation REAL, Comment TEXT, CollectedOn INTEGER, CollectedBy TEXT, APeakFrequency REAL, AClasificationDesc TEXT, AClasificationColor TEXT, VPeakFrequency REAL, VClasificationDesc TEXT, VClasificationColor TEXT, DPeakFrequency REAL, DClasificationDesc TEXT, DClasificationColor TEXT, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE TABLE vibValueData (VibValueDataID INTEGER PRIMARY KEY, VibValueID INTEGER, DataType INTEGER, DataContent TEXT, CollectedBy TEXT, CollectedOn INTEGER, isNew INTEGER DEFAULT 0, isChanged INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, oldId INTEGER, RowVer INTEGER DEFAULT 0);
CREATE VIEW collectedValuesView AS
SELECT RouteStructureTaskParameterID, CollectedOn FROM textValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM numericValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM dateTimeValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM gpsValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM imageValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM responseValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM signatureValue WHERE CollectedOn IS NOT NULL
UNION ALL SELECT RouteStructureTaskParameterID, CollectedOn FROM vibValue WHERE CollectedOn IS NOT NULL AND isDeleted = 0;
CREATE VIEW routeParametersView AS
SELECT RS.AssignedInspectionID, RS.RouteStructureID, RS.StructureID, RS.StructureOrder, RST.RouteStructureTaskID, RST.StructureTaskID, RSTP.RouteStructureTaskParameterID,
RSTP.RouteStructureTaskParameterID IN (SELECT RouteStructureTaskParameterID FROM collectedValuesView) AS Collected
FROM routeStructure RS
INNER JOIN routeStructureTask RST ON RST.RouteStructureID = RS.RouteStructureID
INNER JOIN routeStructureTaskParameter RSTP ON RSTP.RouteStructureTaskID = RST.RouteStructureTaskID;
CREATE VIEW collectedVsAllParametersView AS
SELECT AI.AssignedInspectionID, AI.RouteID, IFNULL(SUM(RP.Collected), 0) AS Collected, COUNT(RP.RouteStructureTaskParameterID) AS AllParameterCount
FROM assignedInspection AI LEFT JOIN routeParametersView RP ON RP.AssignedInspectionID = AI.AssignedInspectionID
GROUP BY AI.AssignedInspectionID;
CREATE VIEW StructuresAndTasksView AS
SELECT 'S' AS NodeType, RP.AssignedInspectionID, RP.RouteStructureID, RP.StructureID, NULL AS RouteStructureTaskID, S.Description AS NodeDescription, NULL AS DurationHours,
SUM(RP.Collected) AS Collected, COUNT(*) AS AllParameterCount, RP.StructureOrder, NULL AS TaskOrder
FROM routeParametersView RP INNER JOIN structure S ON S.StructureID = RP.StructureID
GROUP BY RP.RouteStructureID
UNION ALL
SELECT 'T', RP.AssignedInspectionID, RP.RouteStructureID, RP.StructureID, RP.RouteStructureTaskID, ST.Description, ST.DurationHours,
SUM(RP.Collected), COUNT(*), RP.StructureOrder, ST.TaskOrder
FROM routeParametersView RP INNER JOIN structureTask ST ON ST.StructureTaskID = RP.StructureTaskID
GROUP BY RP.RouteStructureTaskID
ORDER BY AssignedInspectionID, StructureOrder, RouteStructureID, NodeType, TaskOrder;
CREATE VIEW clientsAndRoutesView AS
SELECT DISTINCT 'C' AS NodeType, R.ClientID, C.ClientName, NULL AS AssignedInspectionID, NULL AS RouteID, NULL AS RouteDesc, NULL AS ScheduleDate, NULL AS CompleteDate,
NULL AS IsComplete, NULL AS Collected, NULL AS AllParameterCount, IFNULL(AI.IsPermanent, 0) AS IsPermanent, IFNULL(C.ClientName, '') || '#' || R.ClientID || '#C' AS SortField
FROM assignedInspection AI INNER JOIN route R ON R.RouteID = AI.RouteID LEFT JOIN client C ON C.ClientID = R.ClientID
UNION ALL
SELECT 'R', R.ClientID, C.ClientName, AI.AssignedInspectionID, AI.RouteID, R.Description, AI.ScheduleDate, AI.CompleteDate,
AI.IsComplete, V.Collected, V.AllParameterCount, AI.IsPermanent, IFNULL(C.ClientName, '') || '#' || R.ClientID || '#R'
FROM assignedInspection AI INNER JOIN route R ON R.RouteID = AI.RouteID LEFT JOIN client C ON C.ClientID = R.ClientID
LEFT JOIN collectedVsAllParametersView V ON V.AssignedInspectionID = AI.AssignedInspectionID;
CREATE VIEW responseListItemsView AS
SELECT R.ResponseID, R.ResponseSetID, R.Description AS ResponseDescription, R.Value, RS.ClientID, RS.Description AS ResponseSetDescription
FROM response R LEFT JOIN responseSet RS ON RS.ResponseSetID = R.ResponseSetID;
CREATE VIEW ParameterValueInstancesVibView AS
SELECT PVI.ParameterValueInstanceID, PVI.RouteStructureTaskParameterID, VV.VibValueID, VV.CollectedOn, PVI.isDeleted AS IsDeleted
FROM parameterValueInstance PVI INNER JOIN vibValue VV ON VV.ParameterValueInstanceID = PVI.ParameterValueInstanceID;
CREATE VIEW DashboardCountByDateView AS
SELECT strftime('%d/%m/%Y', Day) AS CollectOn, COUNT(*) AS Count
FROM (SELECT date(CollectedOn / 1000, 'unixepoch', 'localtime') AS Day FROM collectedValuesView)
GROUP BY Day ORDER BY Day;
CREATE VIEW RowVerSumsView AS SELECT
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM client) AS client,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM unitType) AS unitType,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM userData) AS userData,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureData) AS structureData,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM unit) AS unit,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureStatus) AS structureStatus,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureCriticality) AS structureCriticality,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM assetClass) AS assetClass,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM responseSet) AS responseSet,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM limitSet) AS limitSet,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM spectralLimitSet) AS spectralLimitSet,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM failtFrequency) AS failtFrequency,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM gcFrequency) AS gcFrequency,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM vibSignalProcessingSet) AS vibSignalProcessingSet,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM route) AS route,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM assetType) AS assetType,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM defAssetClassClient) AS defAssetClassClient,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM defCriticalityClient) AS defCriticalityClient,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM response) AS response,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM spectralLimitSetFreq) AS spectralLimitSetFreq,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM gcfValue) AS gcfValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM assignedInspection) AS assignedInspection,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structure) AS structure,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureIdentification) AS structureIdentification,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureGCFrequency) AS structureGCFrequency,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureTask) AS structureTask,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM routeStructure) AS routeStructure,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureTaskParameter) AS structureTaskParameter,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM routeStructureTask) AS routeStructureTask,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureTaskNumParamLimit) AS structureTaskNumParamLimit,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureTaskVibParameter) AS structureTaskVibParameter,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM structureFaultFrequency) AS structureFaultFrequency,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM routeParameters) AS routeParameters,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM routeStructureTaskParameter) AS routeStructureTaskParameter,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM parameterValueInstance) AS parameterValueInstance,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM numericValue) AS numericValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM dateTimeValue) AS dateTimeValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM gpsValue) AS gpsValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM textValue) AS textValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM responseValue) AS responseValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM signatureValue) AS signatureValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM imageValue) AS imageValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM additionalMultimedia) AS additionalMultimedia,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM vibValue) AS vibValue,
(SELECT IFNULL(SUM(RowVer + (isNew OR isChanged OR isDeleted)), 0) FROM vibValueData) AS vibValueData;
