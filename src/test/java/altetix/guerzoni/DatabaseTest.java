/*
 * Checks that a database left at schema version 1 is renumbered when it is opened again. After the
 * upgrade, its six property types must carry the same codes as a fresh install.
 */
package altetix.guerzoni;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altetix.guerzoni.db.DatabaseHelper;
import altetix.guerzoni.db.TipologieImmobili_table;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Maps each description (column 2) to its code (column 1), following the order of
	 * TipologieImmobili_table.COLUMNS.
	 */
	private static Map<String, Integer> codici(SQLiteDatabase db) {
		Map<String, Integer> codici = new HashMap<String, Integer>();
		try (Cursor c = db.query(TipologieImmobili_table.TABLE_NAME, TipologieImmobili_table.COLUMNS, null, null, null, null, null)) {
			while (c.moveToNext())
				codici.put(c.getString(2), c.getInt(1));
		}
		return codici;
	}

	@Test
	public void anInstallAtVersion1GetsTheNewTypeCodes() {
		Context app = RuntimeEnvironment.getApplication();
		DatabaseHelper dbh = new DatabaseHelper(app);
		// The fresh install's codes are read first and serve as the expected result.
		Map<String, Integer> nuovi = codici(dbh.getDb());
		// Version 1 had these six types under the codes that the upgrade moves round.
		String[][] versione1 = { { "Show room", "51" }, { "Stanza", "52" }, { "Terratetto", "54" }, { "Viareggina", "56" },
				{ "Bifamiliare", "50" }, { "Casa semi indipendente", "55" } };
		for (String[] tipo : versione1)
			dbh.getDb().execSQL("UPDATE tipologie_immobili SET id_tipologia = ? WHERE descrizione = ?", new Object[] { tipo[1], tipo[0] });
		// The codes are put back to their old values and the version is marked 1, so reopening
		// below has to run the upgrade from version 1.
		dbh.getDb().setVersion(1);
		dbh.close();

		dbh = new DatabaseHelper(app);
		assertEquals(nuovi, codici(dbh.getDb()));
		dbh.close();
	}
}
