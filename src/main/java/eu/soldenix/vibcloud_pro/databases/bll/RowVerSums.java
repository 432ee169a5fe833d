/*
 * Holds one BigInteger counter per database table and turns a chosen subset of them into a JSON
 * object keyed by table name. The constructor sets every counter to zero. The fields are public,
 * so other code reads and writes them directly between construction and toJSON. toJSON walks the
 * requested names in list order and, for each name that matches one of its cases, stores the
 * matching field under that same name.
 */
package eu.soldenix.vibcloud_pro.databases.bll;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RowVerSums {
	
	/**
	 * Each field is written under one camelCase key in toJSON, for example Client under "client"
	 * and StructureTask under "structureTask". A field added here needs its own case in toJSON, or
	 * it never appears in the output.
	 */
	public BigInteger Client;
	public BigInteger UserData;
	public BigInteger StructureCriticality;
	public BigInteger StructureStatus;
	public BigInteger Structure;
	public BigInteger StructureIdentification;
	public BigInteger ResponseSet;
	public BigInteger Response;
	public BigInteger StructureTask;
	public BigInteger StructureTaskParameter;
	public BigInteger UnitType;
	public BigInteger Unit;
	public BigInteger StructureTaskNumParamLimit;
	public BigInteger AssignedInspection;
	public BigInteger Route;
	public BigInteger RouteParameters;
	public BigInteger RouteStructure;
	public BigInteger RouteStructureTask;
	public BigInteger RouteStructureTaskParameter;
	public BigInteger NumericValue;
	public BigInteger DateTimeValue;
	public BigInteger GPSValue;
	public BigInteger ImageValue;
	public BigInteger ResponseValue;
	public BigInteger TextValue;
	public BigInteger SignatureValue;
	public BigInteger AdditionalMultimedia;
	public BigInteger StructureTaskVibParameter;
	public BigInteger VibSignalProcessingSet;
	public BigInteger VibValue;
	public BigInteger VibValueData;
	public BigInteger ParameterValueInstance;
	public BigInteger LimitSet;
	public BigInteger AssetClass;
	public BigInteger AssetType;
	public BigInteger StructureData;
	public BigInteger DefAssetClassClient;
	public BigInteger DefCriticalityClient;
	public BigInteger SpectralLimitSet;
	public BigInteger SpectralLimitSetFreq;
	public BigInteger FailtFrequency;
	public BigInteger StructureFaultFrequency;
	public BigInteger GCFrequency;
	public BigInteger GCFValue;
	public BigInteger StructureGCFrequency;

	/**
	 * Starting every counter at zero means a fresh object reports 0 for any requested table that
	 * no caller has set, instead of putting a null value into the JSON.
	 */
	public RowVerSums() {
		this.Client = BigInteger.ZERO;
		this.UserData = BigInteger.ZERO;
		this.StructureCriticality = BigInteger.ZERO;
		this.StructureStatus = BigInteger.ZERO;
		this.Structure = BigInteger.ZERO;
		this.StructureIdentification = BigInteger.ZERO;
		this.ResponseSet = BigInteger.ZERO;
		this.Response = BigInteger.ZERO;
		this.StructureTask = BigInteger.ZERO;
		this.StructureTaskParameter = BigInteger.ZERO;
		this.UnitType = BigInteger.ZERO;
		this.Unit = BigInteger.ZERO;
		this.StructureTaskNumParamLimit = BigInteger.ZERO;
		this.AssignedInspection = BigInteger.ZERO;
		this.Route = BigInteger.ZERO;
		this.RouteParameters = BigInteger.ZERO;
		this.RouteStructure = BigInteger.ZERO;
		this.RouteStructureTask = BigInteger.ZERO;
		this.RouteStructureTaskParameter = BigInteger.ZERO;
		this.NumericValue = BigInteger.ZERO;
		this.DateTimeValue = BigInteger.ZERO;
		this.GPSValue = BigInteger.ZERO;
		this.ImageValue = BigInteger.ZERO;
		this.ResponseValue = BigInteger.ZERO;
		this.TextValue = BigInteger.ZERO;
		this.SignatureValue = BigInteger.ZERO;
		this.AdditionalMultimedia = BigInteger.ZERO;
		this.StructureTaskVibParameter = BigInteger.ZERO;
		this.VibSignalProcessingSet = BigInteger.ZERO;
		this.VibValue = BigInteger.ZERO;
		this.VibValueData = BigInteger.ZERO;
		this.ParameterValueInstance = BigInteger.ZERO;
		this.LimitSet = BigInteger.ZERO;
		this.AssetClass = BigInteger.ZERO;
		this.AssetType = BigInteger.ZERO;
		this.StructureData = BigInteger.ZERO;
		this.DefAssetClassClient = BigInteger.ZERO;
		this.DefCriticalityClient = BigInteger.ZERO;
		this.SpectralLimitSet = BigInteger.ZERO;
		this.SpectralLimitSetFreq = BigInteger.ZERO;
		this.FailtFrequency = BigInteger.ZERO;
		this.StructureFaultFrequency = BigInteger.ZERO;
		this.GCFrequency = BigInteger.ZERO;
		this.GCFValue = BigInteger.ZERO;
		this.StructureGCFrequency = BigInteger.ZERO;

	}
	
	/**
	 * The result depends only on tableNames. An empty list gives an empty object. A name with no
	 * matching case is skipped, including one that differs only in letter case, such as "Client".
	 * A repeated name writes the same key again with the same value. Example: ["route",
	 * "vibValue", "unknown"] yields two keys, route and vibValue, holding the current Route and
	 * VibValue. A null entry makes the String switch throw NullPointerException.
	 */
	public JSONObject toJSON(ArrayList<String> tableNames) throws JSONException {
		JSONObject obj = new JSONObject();
		for (String name : tableNames) {
			// Names are matched exactly and case-sensitively, and each case writes its own label
			// as the key, so the output keys are the same strings the caller sent.
			switch (name) {
			case "client":
				obj.put("client", Client);
				break;
			case "userData":
				obj.put("userData", UserData);
				break;
			case "structureCriticality":
				obj.put("structureCriticality", StructureCriticality);
				break;
			case "structureStatus":
				obj.put("structureStatus", StructureStatus);
				break;
			case "structure":
				obj.put("structure", Structure);
				break;
			case "structureIdentification":
				obj.put("structureIdentification", StructureIdentification);
				break;
			case "responseSet":
				obj.put("responseSet", ResponseSet);
				break;
			case "response":
				obj.put("response", Response);
				break;
			case "structureTask":
				obj.put("structureTask", StructureTask);
				break;
			case "structureTaskParameter":
				obj.put("structureTaskParameter", StructureTaskParameter);
				break;
			case "unitType":
				obj.put("unitType", UnitType);
				break;
			case "unit":
				obj.put("unit", Unit);
				break;
			case "structureTaskNumParamLimit":
				obj.put("structureTaskNumParamLimit", StructureTaskNumParamLimit);
				break;
			case "assignedInspection":
				obj.put("assignedInspection", AssignedInspection);
				break;
			case "route":
				obj.put("route", Route);
				break;
			case "routeParameters":
				obj.put("routeParameters", RouteParameters);
				break;
			case "routeStructure":
				obj.put("routeStructure", RouteStructure);
				break;
			case "routeStructureTask":
				obj.put("routeStructureTask", RouteStructureTask);
				break;
			case "routeStructureTaskParameter":
				obj.put("routeStructureTaskParameter", RouteStructureTaskParameter);
				break;
			case "numericValue":
				obj.put("numericValue", NumericValue);
				break;
			case "dateTimeValue":
				obj.put("dateTimeValue", DateTimeValue);
				break;
			// The keys gpsValue, gcFrequency and gcfValue lower the leading capitals of GPSValue,
			// GCFrequency and GCFValue, so callers must send these exact spellings to get those
			// counters.
			case "gpsValue":
				obj.put("gpsValue", GPSValue);
				break;
			case "imageValue":
				obj.put("imageValue", ImageValue);
				break;
			case "responseValue":
				obj.put("responseValue", ResponseValue);
				break;
			case "textValue":
				obj.put("textValue", TextValue);
				break;
			case "signatureValue":
				obj.put("signatureValue", SignatureValue);
				break;
			case "additionalMultimedia":
				obj.put("additionalMultimedia", AdditionalMultimedia);
				break;
			case "structureTaskVibParameter":
				obj.put("structureTaskVibParameter", StructureTaskVibParameter);
				break;
			case "vibSignalProcessingSet":
				obj.put("vibSignalProcessingSet", VibSignalProcessingSet);
				break;
			case "vibValue":
				obj.put("vibValue", VibValue);
				break;
			case "vibValueData":
				obj.put("vibValueData", VibValueData);
				break;
			case "parameterValueInstance":
				obj.put("parameterValueInstance", ParameterValueInstance);
				break;
			case "limitSet":
				obj.put("limitSet", LimitSet);
				break;
			case "assetClass":
				obj.put("assetClass", AssetClass);
				break;
			case "assetType":
				obj.put("assetType", AssetType);
				break;
			case "structureData":
				obj.put("structureData", StructureData);
				break;
			case "defAssetClassClient":
				obj.put("defAssetClassClient", DefAssetClassClient);
				break;
			case "defCriticalityClient":
				obj.put("defCriticalityClient", DefCriticalityClient);
				break;
			case "spectralLimitSet":
				obj.put("spectralLimitSet", SpectralLimitSet);
				break;
			case "spectralLimitSetFreq":
				obj.put("spectralLimitSetFreq", SpectralLimitSetFreq);
				break;
			case "failtFrequency":
				obj.put("failtFrequency", FailtFrequency);
				break;
			case "structureFaultFrequency":
				obj.put("structureFaultFrequency", StructureFaultFrequency);
				break;
			case "gcFrequency":
				obj.put("gcFrequency", GCFrequency);
				break;
			case "gcfValue":
				obj.put("gcfValue", GCFValue);
				break;
			case "structureGCFrequency":
				obj.put("structureGCFrequency", StructureGCFrequency);
				break;
			}
		}
		// Only requested tables are present. Counters that were not asked for are left out, not
		// sent as zero.
		return obj;

	}
}
