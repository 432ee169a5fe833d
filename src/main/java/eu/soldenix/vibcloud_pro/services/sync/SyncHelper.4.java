package eu.soldenix.vibcloud_pro.services.sync;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.GPSValueModel;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.NumericValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseSetModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseValueModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteParametersModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureModel;

import java.io.File;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import app.util.ColumnIndexCache;
import app.util.AppTools;

/**
 * Each method exports one local table into its own JSON file for sync. All of them are static
 * synchronized, so they share the class lock and only one export runs at a time.
 */
class SyncHelper
{

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ParameterValueInstance(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		File _files = null;

		// A new UserBLL is made per call, and its DB helper is closed in the finally block below.
		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "parameterValueInstance";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				// Selects every row with no filter or ordering, so the file holds the whole table
				// in cursor order.
				Cursor _dataCursor = db.query(_tableName, new ParameterValueInstanceModel().getProjection(false), null, null, null, null, null);
				// For an empty table no file is created and null is returned, so callers must
				// check for null before uploading.
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					// The directory string is joined without a separator, so it must end with one.
					// For example, "/cache/sync/" gives
					// "/cache/sync/table_parameterValueInstance.json".
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					// This replaces any earlier file of the same name. If writing fails part way,
					// the partial file stays on disk and the IOException reaches the caller.
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ParameterValueInstanceModel _pModel = null;
						
						// Built once from the cursor before the loop and shared by every row's
						// model.
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							// Each row gets a fresh model, so flags and the row version set for
							// one row do not carry over to the next.
							_pModel = new ParameterValueInstanceModel(_dataCursor, _cache);
							
							// Rows are written as pre-built raw JSON text, so the generator adds
							// no separators between them. The comma goes before every row except
							// the first, so three rows give [r1,r2,r3].
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getParameterValueInstanceID() < 0)
							{
								// This changes only the in-memory model that is serialized here.
								// Nothing in this method writes it back to the table.
								_pModel.setRowVer(1);// set the rows as new one on server
								// writeRaw bypasses the generator's escaping, so the row text
								// lands in the file exactly as stripControlChars returns it.
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						// The generator tracks only the array context, so the start and end calls
						// must stay balanced even though the rows go in raw.
						_jGenerator.writeEndArray();//write end array

					}
				}
				// Reached only after the generator has been flushed and closed. The database is
				// closed by the surrounding try-with-resources.
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				// This runs even when the export throws. Failures here are only logged, so they
				// cannot replace the original exception.
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ParameterValueInstance

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_NumericValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_numericValue.json. Rows
		// with a negative NumericValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "numericValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new NumericValueModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						NumericValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new NumericValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getNumericValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_NumericValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_GPSValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_gpsValue.json. Rows with
		// a negative GPSValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "gpsValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new GPSValueModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						GPSValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new GPSValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getGPSValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_GPSValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_Route(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_route.json. Rows with a
		// negative RouteID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "route";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new RouteModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_Route

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_RouteStructure(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_routeStructure.json. Rows
		// with a negative RouteStructureID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "routeStructure";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new RouteStructureModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteStructureModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteStructureModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteStructureID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_RouteStructure

	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ResponseValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_responseValue.json. Rows
		// with a negative ResponseValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "responseValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new ResponseValueModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ResponseValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ResponseSet(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_responseSet.json. Rows
		// with a negative ResponseSetID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "responseSet";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new ResponseSetModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseSetModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseSetModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseSetID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ResponseSet

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_Response(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_response.json. Rows with
		// a negative ResponseID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "response";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new ResponseModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_Response
	

	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_LimitSet(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Unlike the other exports, this one has no ID check and no row version reset. An
		// unchanged limitSet row goes out as IDs only even when its ID is negative.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "limitSet";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new LimitSetModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						LimitSetModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new LimitSetModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted())
							{
								// Changed, new or deleted rows are serialized with the row version
								// as stored, because it is not set to 1 here.
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_LimitSet
	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_RouteParameters(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_routeParameters.json.
		// Rows with a negative RouteParametersID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "routeParameters";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase())
			{
				Cursor _dataCursor = db.query(_tableName, new RouteParametersModel().getProjection(false), null, null, null, null, null);
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteParametersModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteParametersModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteParametersID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
				_dataCursor.close();//close cursor
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_RouteParameters
}
