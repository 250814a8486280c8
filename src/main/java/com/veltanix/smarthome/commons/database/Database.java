/*
 * Opens the app's SQLite store and hands out one data-access object per table group, all bound to
 * a single writable connection. Each Database gets the process-wide Helper in its constructor.
 * open() must be called before any public dao field is used, because those fields stay null until
 * then. Helper owns the schema: it creates every table from the contract classes' SQL on first
 * open and turns on foreign key enforcement on each open. On any version change, up or down, it
 * drops every table and builds the schema again, discarding all stored rows.
 */
package com.veltanix.smarthome.commons.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltanix.smarthome.commons.database.contracts.AccountContract;
import com.veltanix.smarthome.commons.database.contracts.ActionContract;
import com.veltanix.smarthome.commons.database.contracts.AreaContract;
import com.veltanix.smarthome.commons.database.contracts.ClientContract;
import com.veltanix.smarthome.commons.database.contracts.DelayContract;
import com.veltanix.smarthome.commons.database.contracts.DeviceContract;
import com.veltanix.smarthome.commons.database.contracts.EntityActionContract;
import com.veltanix.smarthome.commons.database.contracts.EntityContract;
import com.veltanix.smarthome.commons.database.contracts.GatewayContract;
import com.veltanix.smarthome.commons.database.contracts.GroupActionContract;
import com.veltanix.smarthome.commons.database.contracts.GroupContract;
import com.veltanix.smarthome.commons.database.contracts.HomeContract;
import com.veltanix.smarthome.commons.database.contracts.IPCamContract;
import com.veltanix.smarthome.commons.database.contracts.MemberContract;
import com.veltanix.smarthome.commons.database.contracts.MobileDeviceContract;
import com.veltanix.smarthome.commons.database.contracts.NotificationContract;
import com.veltanix.smarthome.commons.database.contracts.RuleContract;
import com.veltanix.smarthome.commons.database.contracts.SceneContract;
import com.veltanix.smarthome.commons.database.contracts.StateContract;
import com.veltanix.smarthome.commons.database.contracts.ZoneContract;
import com.veltanix.smarthome.commons.database.dao.AccountDataSource;
import com.veltanix.smarthome.commons.database.dao.ActionProxy;
import com.veltanix.smarthome.commons.database.dao.AreaDataSource;
import com.veltanix.smarthome.commons.database.dao.ClientDataSource;
import com.veltanix.smarthome.commons.database.dao.DeviceDataSource;
import com.veltanix.smarthome.commons.database.dao.EntityDataSource;
import com.veltanix.smarthome.commons.database.dao.GatewayDataSource;
import com.veltanix.smarthome.commons.database.dao.GroupDataSource;
import com.veltanix.smarthome.commons.database.dao.HomeDataSource;
import com.veltanix.smarthome.commons.database.dao.IPCamDataSource;
import com.veltanix.smarthome.commons.database.dao.MemberDataSource;
import com.veltanix.smarthome.commons.database.dao.MobileDeviceDataSource;
import com.veltanix.smarthome.commons.database.dao.RuleDataSource;
import com.veltanix.smarthome.commons.database.dao.SceneDataSource;
import com.veltanix.smarthome.commons.database.dao.StateDataSource;
import com.veltanix.smarthome.commons.database.dao.ZoneDataSource;
import com.veltanix.smarthome.commons.utils.Log;

public final class Database {

	/**
	 * Each data source below is created in open() with the connection current at that moment. They
	 * are null before the first open() and replaced by new objects after every reopen, so
	 * references taken before a reopen are not updated.
	 */
	public GroupDataSource groupDao;
	public AreaDataSource areaDao;
	public DeviceDataSource deviceDao;
	public EntityDataSource entityDao;
	public AccountDataSource accountDao;
	public MemberDataSource memberDao;
	public GatewayDataSource gatewayDao;
	public HomeDataSource homeDao;
	public ClientDataSource clientDao;
	public IPCamDataSource cameraDao;
	public SceneDataSource sceneDao;
	public ZoneDataSource zoneDao;
	public StateDataSource stateDao;
	public ActionProxy actionDao;
	public RuleDataSource ruleDao;
	public MobileDeviceDataSource mobileDeviceDao;

	/**
	 * Shared singleton from Helper.getInstance; it decides whether getWritableDatabase creates,
	 * upgrades or just opens the file.
	 */
	private Helper helper;
	/**
	 * Last connection returned by the helper; open() checks it for null or closed to decide
	 * whether to rebuild the data sources.
	 */
	public SQLiteDatabase database;

	/**
	 * Only fetches the helper, so no file is opened until open(); the helper keeps the first
	 * context ever passed to Helper.getInstance.
	 */
	public Database(Context context) {
		helper = Helper.getInstance(context);
	}

	/**
	 * A second call while the connection is open does nothing, so the data sources are not
	 * recreated. After the connection has been closed, the next call takes a new one and rebuilds
	 * every data source around it.
	 */
	public final void open() {
		if (database == null || !database.isOpen()) {
			// May run Helper.onCreate or onUpgrade and then onOpen before it returns; since all
			// instances share the helper, they get the helper's cached connection while it stays
			// open.
			database = helper.getWritableDatabase();
			accountDao = new AccountDataSource(database);
			clientDao = new ClientDataSource(database);
			actionDao = new ActionProxy(database);
			areaDao = new AreaDataSource(database);
			groupDao = new GroupDataSource(database);
			deviceDao = new DeviceDataSource(database);
			entityDao = new EntityDataSource(database);
			memberDao = new MemberDataSource(database);
			gatewayDao = new GatewayDataSource(database);
			homeDao = new HomeDataSource(database);
			cameraDao = new IPCamDataSource(database);
			mobileDeviceDao = new MobileDeviceDataSource(database);
			ruleDao = new RuleDataSource(database);
			sceneDao = new SceneDataSource(database);
			stateDao = new StateDataSource(database);
			zoneDao = new ZoneDataSource(database);
			Log.d("Opened " + database);
		}
	}

	/**
	 * Schema owner for the single database file; the version number passed to the superclass
	 * decides between create, upgrade and downgrade.
	 */
	public static final class Helper extends SQLiteOpenHelper {

		/**
		 * Set lazily on first use and guarded by the synchronized getInstance.
		 */
		private static Helper instance;

		/**
		 * Synchronized so two threads racing on first use cannot build two helpers for the same
		 * file; once the instance is set, the context argument is ignored.
		 */
		public static synchronized Helper getInstance(Context context) {
			if (instance == null) {
				instance = new Helper(context);
			}
			return instance;
		}

		private Helper(Context context) {
			// Raising the 21 makes every existing install run onUpgrade on its next open, which
			// here empties the whole database; the null factory selects the default cursors.
			super(context, "SmartHome.db", null, 21);
		}

		@Override
		public final void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// SQLite leaves foreign keys off on each new connection, so without this every ON
			// DELETE CASCADE in the contracts would be ignored. onOpen runs after onCreate and
			// onUpgrade, so the drops and creates there run before this is set on that connection.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// All creates run in one transaction. If any statement throws, the exception is
			// printed and not rethrown, setTransactionSuccessful is skipped, and endTransaction
			// rolls back every table made so far, while the log line below still runs.
			db.beginTransaction();
			try {
				// The order here need not follow the references: Member, EntityAction and
				// GroupAction are created before tables they point to. SQLite accepts this because
				// a missing parent table is only reported when rows are written.
				db.execSQL(AccountContract.SQL_CREATE_TABLE);
				db.execSQL(ClientContract.SQL_CREATE_TABLE);
				db.execSQL(MemberContract.SQL_CREATE_TABLE);
				db.execSQL(GatewayContract.SQL_CREATE_TABLE);
				db.execSQL(HomeContract.SQL_CREATE_TABLE);
				db.execSQL(EntityContract.SQL_CREATE_TABLE);
				db.execSQL(IPCamContract.SQL_CREATE_TABLE);
				db.execSQL(DeviceContract.SQL_CREATE_TABLE);
				db.execSQL(GroupContract.SQL_CREATE_TABLE);
				db.execSQL(AreaContract.SQL_CREATE_TABLE);
				db.execSQL(SceneContract.SQL_CREATE_TABLE);
				db.execSQL(ZoneContract.SQL_CREATE_TABLE);
				db.execSQL(StateContract.SQL_CREATE_TABLE);
				db.execSQL(GroupActionContract.SQL_CREATE_TABLE);
				db.execSQL(EntityActionContract.SQL_CREATE_TABLE);
				db.execSQL(RuleContract.SQL_CREATE_TABLE);
				db.execSQL(ActionContract.SQL_CREATE_TABLE);
				db.execSQL(DelayContract.SQL_CREATE_TABLE);
				db.execSQL(MobileDeviceContract.SQL_CREATE_TABLE);
				db.execSQL(NotificationContract.SQL_CREATE_TABLE);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			Log.d("Created database " + db.getPath());
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every table in one transaction, so no rows survive a version change. If a drop
			// throws, the exception is printed and all drops roll back. onCreate then runs outside
			// this transaction, opens its own, and runs whether or not the drops committed.
			db.beginTransaction();
			try {
				db.execSQL(AccountContract.SQL_DELETE_TABLE);
				db.execSQL(ClientContract.SQL_DELETE_TABLE);
				db.execSQL(MemberContract.SQL_DELETE_TABLE);
				db.execSQL(GatewayContract.SQL_DELETE_TABLE);
				db.execSQL(HomeContract.SQL_DELETE_TABLE);
				db.execSQL(EntityContract.SQL_DELETE_TABLE);
				db.execSQL(IPCamContract.SQL_DELETE_TABLE);
				db.execSQL(DeviceContract.SQL_DELETE_TABLE);
				db.execSQL(GroupContract.SQL_DELETE_TABLE);
				db.execSQL(AreaContract.SQL_DELETE_TABLE);
				db.execSQL(StateContract.SQL_DELETE_TABLE);
				db.execSQL(SceneContract.SQL_DELETE_TABLE);
				db.execSQL(ZoneContract.SQL_DELETE_TABLE);
				db.execSQL(GroupActionContract.SQL_DELETE_TABLE);
				db.execSQL(EntityActionContract.SQL_DELETE_TABLE);
				db.execSQL(RuleContract.SQL_DELETE_TABLE);
				db.execSQL(ActionContract.SQL_DELETE_TABLE);
				db.execSQL(DelayContract.SQL_DELETE_TABLE);
				db.execSQL(MobileDeviceContract.SQL_DELETE_TABLE);
				db.execSQL(NotificationContract.SQL_DELETE_TABLE);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			onCreate(db);
		}

		@Override
		public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SQLiteOpenHelper's default onDowngrade throws; routing it here makes a lower version
			// also drop and recreate every table.
			onUpgrade(db, oldVersion, newVersion);
		}
	}
}
