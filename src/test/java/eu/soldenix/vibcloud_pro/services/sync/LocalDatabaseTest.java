/*
 * Exercises the per-user SQLite database through UserBLL and one direct SyncHelper.syncStructure
 * import. Most tests call seed first, which starts the replacement server, logs the demo user in
 * and runs one sync, so the server's seed data is stored locally. The schema test instead opens
 * the database of an account that has no stored data. The tests check the schema's tables and
 * views, which row-version sums a saved value changes, the collected-parameter counts on a route,
 * and how an import renumbers a row created on the device.
 */
package eu.soldenix.vibcloud_pro.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import eu.soldenix.vibcloud_pro.TestSupport;
import eu.soldenix.vibcloud_pro.databases.UserTables;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import stubs.server.ReplacementServer;

/** The per-user database through UserBLL's own methods and one SyncHelper import. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    final Application app = RuntimeEnvironment.getApplication();
    ReplacementServer server;
    AccountsModel account;
    /**
     * Set in each test: seed opens the demo user's database, while the schema test opens one for a
     * fresh account.
     */
    UserBLL bll;

    /** The demo user with the server's seed synced in. */
    void seed() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
        bll = new UserBLL(app, account);
    }

    @After
    public void stopServer() {
        // The schema test never calls seed, so no server may have been started.
        if (server != null) server.stop();
    }

    /** Saves 42 into the seeded numeric parameter of the first route's first structure, as its page does. */
    void saveNumeric() {
        // In the seed data, position 1 of route 1's first structure's parameter list is the
        // numeric parameter; the collection date marks it as collected.
        RouteStructureParamListItem numeric = bll.getRouteStructureParamItemsList(1, 1).get(1);
        numeric.setNumericData(42f);
        numeric.setNumericCollectedOn(new Date());
        bll.saveNumericValue(numeric, account);
    }

    @Test
    public void firstUseOfAUsersDatabaseCreatesTheSchema() {
        // No database exists yet for this username, so the first UserBLL query creates it and
        // finds no clients or routes.
        AccountsModel fresh = new AccountsModel();
        fresh.setUsername("new.user@example.com");
        bll = new UserBLL(app, fresh);
        assertTrue(bll.getClientsAndRoutesList(null, false).isEmpty());
        List<String> names = new ArrayList<>();
        // sqlite_master lists both tables and views; the names are lowercased so the comparison
        // ignores the case they were created with.
        try (Cursor c = bll.getDBHelper().getReadableDatabase().rawQuery("SELECT name FROM sqlite_master", null)) {
            while (c.moveToNext()) names.add(c.getString(0).toLowerCase());
        }
        // The seven views plus every table in getTablesHierarchical must exist.
        List<String> expected = new ArrayList<>(List.of("clientsandroutesview", "structuresandtasksview", "collectedvsallparametersview",
                "responselistitemsview", "rowversumsview", "parametervalueinstancesvibview", "dashboardcountbydateview"));
        for (String table : UserTables.getTablesHierarchical()) expected.add(table.toLowerCase());
        assertTrue(names.containsAll(expected));
    }

    @Test
    public void rowVerSumsShowTheTableOfASavedValue() throws Exception {
        seed();
        ArrayList<String> tables = UserTables.getTablesHierarchical();
        // The sums are serialized per table name; comparing them before and after saving shows
        // that only the numericValue table's sum changes.
        JSONObject before = bll.getRowVerSums(tables.toArray(new String[0])).toJSON(tables);
        saveNumeric();
        JSONObject after = bll.getRowVerSums(tables.toArray(new String[0])).toJSON(tables);
        List<String> changed = new ArrayList<>();
        for (String table : tables) if (!before.get(table).equals(after.get(table))) changed.add(table);
        assertEquals(List.of("numericValue"), changed);
    }

    @Test
    public void savedValueCountsInTheRouteAndItsStructureAndTask() throws Exception {
        seed();
        saveNumeric();
        RoutesListItem route = bll.getRouteListItemCollectedVsAllParameters(1);
        // One of route 1's eight parameters is now collected.
        assertEquals("1/8", route.getCollected() + "/" + route.getAllParameterCount());
        // Index 1 is route 1's row, which comes after its client's row at index 0.
        assertEquals(Integer.valueOf(1), bll.getClientsAndRoutesList(null, false).get(1).getCollected());
        StringBuilder counts = new StringBuilder();
        for (RouteDetailsListItem row : bll.getRouteDetailsPerAssignedInspection(1, null, 0)) {
            counts.append(row.getNodeDescription()).append(' ').append(row.getCollected()).append('/').append(row.getAllParameterCount()).append("; ");
        }
        // Structure and task rows each carry their own counts: the pump and its inspection hold 7
        // parameters, the motor and its measurement 1, together the route's 8.
        assertEquals("Feed pump P-101 1/7; Routine inspection 1/7; Drive motor M-101 0/1; Vibration measurement 0/1; ", counts.toString());
    }

    @Test
    public void structureImportAddsRenumbersLocalRowWithItsReferencesAndDeletes() throws Exception {
        seed();
        StructureModel fan = new StructureModel();
        fan.setClientID(1);
        fan.setDescription("Cooling fan");
        fan.setObjectType("E");
        bll.insertUpdateStructure(account, fan);
        // A structure created on the device gets a negative id, here -1, until the server assigns
        // one.
        assertEquals(-1, fan.getStructureID());
        ContentValues barcode = new ContentValues();
        barcode.put("StructureID", -1);
        barcode.put("Barcode", "FAN1");
        // The barcode row refers to the local id -1, so the import must renumber it along with the
        // structure.
        bll.insertUpdateStructureIdentification(account, -1, barcode);

        // The server's answer: a new structure, the local fan under its server id, the drive motor deleted,
        // the feed pump renamed (a change without an oldId)
        ObjectMapper json = new ObjectMapper();
        try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
            // The four server rows cover each import case: isNew inserts 50, isChanged without
            // oldId updates 1 in place, isChanged with oldId -1 moves the local row to 51, and
            // isDeleted removes 2.
            SyncHelper.syncStructure(db, json.readTree("{'StructureID':50,'ClientID':1,'Description':'Air compressor','isNew':true,'RowVer':3}".replace('\'', '"')));
            SyncHelper.syncStructure(db, json.readTree("{'StructureID':1,'ClientID':1,'Description':'Feed pump P-102','isChanged':true,'RowVer':5}".replace('\'', '"')));
            SyncHelper.syncStructure(db, json.readTree("{'StructureID':51,'ClientID':1,'Description':'Cooling fan','isChanged':true,'oldId':-1,'RowVer':4}".replace('\'', '"')));
            SyncHelper.syncStructure(db, json.readTree("{'StructureID':2,'isDeleted':true,'oldId':0}".replace('\'', '"')));
        }
        // The local fan's row now stands under the server id, no longer waiting for upload, and its barcode with it
        assertEquals("1 Feed pump P-102 0,50 Air compressor 0,51 Cooling fan 0", DatabaseUtils.stringForQuery(bll.getDBHelper().getReadableDatabase(),
                "SELECT GROUP_CONCAT(StructureID || ' ' || Description || ' ' || (isNew OR isChanged)) FROM (SELECT * FROM structure ORDER BY StructureID)", null));
        // The barcode lookup goes through the identification row, whose StructureID must now be 51
        // instead of -1.
        assertEquals(51, bll.findStructureIdentificationByBarcode("FAN1").getStructureID());
    }
}
