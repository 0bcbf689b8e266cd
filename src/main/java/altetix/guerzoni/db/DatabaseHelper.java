/*
 * Creates, seeds and queries the app's SQLite database of property types, contract types, the
 * saved search and favourite listings. SQLiteOpenHelper calls onCreate once for a new file, which
 * builds the four tables and fills them, and calls onUpgrade when the stored schema version is
 * below SCHEMA_VERSION. The constructor opens the database for writing at once, so creation or
 * upgrade happens at construction. The writing helpers take that handle as a parameter, while the
 * query methods call getReadableDatabase themselves; table and column names come from the *_table
 * interfaces.
 */
package altetix.guerzoni.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Handle opened in the constructor and returned by getDb, for callers of the methods that take
	 * a db parameter.
	 */
	private SQLiteDatabase myDataBase;

	private static final String DATABASE_NAME="guerzoni.db";

	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing files, while new files only
	 * get onCreate, so onCreate must build the latest layout directly.
	 */
	private final static int SCHEMA_VERSION=2;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		// Opening here forces onCreate or onUpgrade to run now, so a schema error shows up in the
		// constructor rather than on the first query.
		myDataBase = getWritableDatabase();

	} 
	public SQLiteDatabase getDb() {
		return myDataBase;
	}


	@Override

	public void onCreate(SQLiteDatabase db) { 
		// MessageFormat fills {0} to {3} with the table and column names; the pattern must hold no
		// apostrophes, because MessageFormat treats them as quoting.
		String SQL="CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL ,{3} TEXT NOT NULL);";
		SQL=MessageFormat.format(SQL,TipologieImmobili_table.TABLE_NAME,TipologieImmobili_table._ID,TipologieImmobili_table.ID_TIPOLOGIA,
				TipologieImmobili_table.DESCRIZIONE); 
		db.execSQL(SQL);

		// Codes are passed as strings, but the INTEGER column's affinity stores them as numbers.
		// The leading space in " Appartamento" sorts it ahead of every other description in
		// getTipologia.
		inserisciTipologia(db,"5"," Appartamento");
		inserisciTipologia(db,"7","Villa");
		inserisciTipologia(db,"8","Rustico");
		inserisciTipologia(db,"9","Box auto");
		inserisciTipologia(db,"12","Casa affiancata");
		inserisciTipologia(db,"13","Mansarda");
		inserisciTipologia(db,"14","Loft");
		inserisciTipologia(db,"15","Ufficio");
		inserisciTipologia(db,"16","Capannone");
		inserisciTipologia(db,"18","Negozio");
		inserisciTipologia(db,"19","Terreno agricolo");
		inserisciTipologia(db,"20","Stabile/Palazzo");
		inserisciTipologia(db,"21","Baita/Chalet/Trullo");
		inserisciTipologia(db,"22","Castello");
		inserisciTipologia(db,"23","Azienda agricola");
		inserisciTipologia(db,"24","Agriturismo");
		inserisciTipologia(db,"25","Attivita'/Lic.commerciale");
		inserisciTipologia(db,"26","Albergo");
		inserisciTipologia(db,"27","Locale commerciale");
		inserisciTipologia(db,"28","Laboratorio");
		inserisciTipologia(db,"29","Magazzino");
		inserisciTipologia(db,"30","Ristorante");
		inserisciTipologia(db,"32","Attico");
		inserisciTipologia(db,"34","Bar");
		inserisciTipologia(db,"36","Casa indipendente");
		inserisciTipologia(db,"37","Casale");
		inserisciTipologia(db,"38","Cascina");
		inserisciTipologia(db,"39","Discoteca");
		inserisciTipologia(db,"41","Fondo artigianale");
		inserisciTipologia(db,"42","Fondo commerciale");
		inserisciTipologia(db,"44","Licenza");
		inserisciTipologia(db,"45","Palazzo");
		inserisciTipologia(db,"47","Residence");
		inserisciTipologia(db,"50","Show room");
		inserisciTipologia(db,"51","Stanza");
		inserisciTipologia(db,"52","Terratetto");
		inserisciTipologia(db,"54","Viareggina");
		inserisciTipologia(db,"55","Bifamiliare");
		inserisciTipologia(db,"56","Casa semi indipendente");
		inserisciTipologia(db,"57","Appartamento indipendente"); 
		inserisciTipologia(db,"58","Colonica");
		inserisciTipologia(db,"59","Forno");
		inserisciTipologia(db,"60","Masseria");
		inserisciTipologia(db,"62","Pizzeria/Pub");
		inserisciTipologia(db,"63","Villa a schiera");
		inserisciTipologia(db,"64","Villino");
		inserisciTipologia(db,"65","Area edificabile");
		inserisciTipologia(db,"66","Area industriale");
		inserisciTipologia(db,"67","Cantina");
		inserisciTipologia(db,"68","Casa vacanze");
		inserisciTipologia(db,"69","Immobile di prestigio");
		inserisciTipologia(db,"70","Monolocale");
		inserisciTipologia(db,"72","Posto auto");
		inserisciTipologia(db,"73","Sala convegni");
		inserisciTipologia(db,"74","Villaggio turistico");
		inserisciTipologia(db,"75","Immobile commerciale");
		inserisciTipologia(db,"76","Seminterrato");
		inserisciTipologia(db,"77","Garage");
		inserisciTipologia(db,"78","Palestra");
		inserisciTipologia(db,"80","Bungalow"); 

		SQL="CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL ,{3} TEXT NOT NULL, {4} TEXT NOT NULL);";
		SQL=MessageFormat.format(SQL,Contratti_table.TABLE_NAME,Contratti_table._ID,Contratti_table.ID_CONTRATTO,
				Contratti_table.DESCRIZIONE, Contratti_table.DESCRIZIONE_ENG); 
		db.execSQL(SQL);
		
		// Contract codes 1 to 3 each get an Italian and an English description; " Vendita"
		// likewise sorts first in getContratto.
		inserisciContratto(db,"1"," Vendita", "Sales");
		inserisciContratto(db,"2","Affitto","Tenancy");
		inserisciContratto(db,"3","Vacanze","Holiday");
		
		// The saved-search and favourites tables are built last, inside the same transaction that
		// SQLiteOpenHelper wraps around onCreate.
		caricaCronologia(db);
		
		creaTabellaPreferiti(db);
	}
	




	/**
	 * Adds one type row; _ID comes from AUTOINCREMENT and id_tipologia has no unique constraint,
	 * so two calls with the same code give two rows.
	 */
	private void inserisciTipologia(SQLiteDatabase db,String tipologia,String descrizione) { 
		ContentValues v= new ContentValues();
		v.put(TipologieImmobili_table.ID_TIPOLOGIA,tipologia);
		v.put(TipologieImmobili_table.DESCRIZIONE,descrizione);
		db.insert(TipologieImmobili_table.TABLE_NAME,null,v);

	}
	/**
	 * Returns every type row ordered by description; the caller owns the cursor and must close it.
	 */
	public Cursor getTipologia() {    
		return(getReadableDatabase().query(TipologieImmobili_table.TABLE_NAME,
				TipologieImmobili_table.COLUMNS, null, null, null, null,TipologieImmobili_table.DESCRIZIONE));

	}
	public Cursor getContratto() {    
		return(getReadableDatabase().query(Contratti_table.TABLE_NAME,
				Contratti_table.COLUMNS, null, null, null, null,Contratti_table.DESCRIZIONE));

	}

	private void inserisciContratto(SQLiteDatabase db,String contratto,String descrizione, String descrizione_eng) { 
		ContentValues v= new ContentValues();
		v.put(Contratti_table.ID_CONTRATTO,contratto);
		v.put(Contratti_table.DESCRIZIONE,descrizione);
		v.put(Contratti_table.DESCRIZIONE_ENG,descrizione_eng);
		db.insert(Contratti_table.TABLE_NAME,null,v);

	}
	
	/**
	 * Joins all favourite listing ids into one string such as "12, 40, 7", adding the separator
	 * only when another row follows; there is no ORDER BY, so the order is whatever SQLite
	 * returns. Returns null when the table has no rows.
	 */
	public String getPreferiti() { 
		String s = null;
		String elenco_id="";
		String query="select id_annuncio from preferiti ";
		Cursor c=getReadableDatabase().rawQuery(query, null);    
		if (!c.isClosed()&&c!=null)
		{   boolean risp;
			risp=c.moveToFirst();
			if (risp)
			{
				while (!c.isAfterLast()) {
					elenco_id+=c.getInt(c.getColumnIndex("id_annuncio"));
					c.moveToNext();
					if (!c.isAfterLast())
						elenco_id+=", ";
				}
				c.close();
				return(elenco_id);
			}
			c.close();
		}  
		return(s); 



	}
	
	
	/**
	 * Deletes the favourite whose listing id equals s_annuncio, which is bound as a parameter; an
	 * unknown id deletes nothing.
	 */
	public void rimuoviPreferiti(SQLiteDatabase db,String s_annuncio) { 
		db.delete(Preferiti_table.TABLE_NAME, Preferiti_table.ID_ANNUNCIO+"=?", new String[] {s_annuncio});
	}
	
	/**
	 * True when at least one favourite row has this listing id; the cursor is closed before the
	 * method returns.
	 */
	public boolean isPreferito(String s_ida) { 
		boolean risp = false;
		String query="select * from preferiti where id_annuncio=?";
		Cursor c=getReadableDatabase().rawQuery(query, new String[] {String.valueOf(s_ida)});   
		if (!c.isClosed()&&c!=null)
		{   
			risp=c.moveToFirst();
			c.close();
		}  
		return(risp);    	
	}
	
	/**
	 * The UNIQUE constraint on id_annuncio makes a second insert of the same listing fail, and
	 * SQLiteDatabase.insert then returns -1 instead of throwing, so the table keeps a single row.
	 */
	public void inserisciPreferiti(SQLiteDatabase db,int id_annuncio) {	
		ContentValues v= new ContentValues();
		v.put(Preferiti_table.ID_ANNUNCIO,id_annuncio);
		db.insert(Preferiti_table.TABLE_NAME,null,v);	
	}
	
	public void creaTabellaPreferiti(SQLiteDatabase db) {
		// The key is autoincremented and id_annuncio is UNIQUE, so each listing appears at most
		// once.
		String SQL="CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER UNIQUE NOT NULL );";
		SQL=MessageFormat.format(SQL,Preferiti_table.TABLE_NAME,Preferiti_table.ID_PREFERITO,Preferiti_table.ID_ANNUNCIO); 
		db.execSQL(SQL);
	} 
	
	
	/**
	 * Rewrites both the code and the description of every type row whose code equals id_where,
	 * which is an int appended directly to the WHERE clause.
	 */
	public void updateTipologia(SQLiteDatabase db,int id,String desc,int id_where) {	
		ContentValues v= new ContentValues();
		v.put(TipologieImmobili_table.DESCRIZIONE,desc);
		v.put(TipologieImmobili_table.ID_TIPOLOGIA,id);  
		db.update(TipologieImmobili_table.TABLE_NAME, v, TipologieImmobili_table.ID_TIPOLOGIA+"="+id_where,null);	

	} 

	/**
	 * Returns all saved-search rows unsorted; the caller closes the cursor.
	 */
	public Cursor getCronologia() {    
		String query="select * from ricerche_effettuate ";
		return(getReadableDatabase().rawQuery(query, null));

	}

	private void inserisciCronologia(SQLiteDatabase db,int id_ricerca_effettuata,String testo_contratto,int id_contratto,
			String testo_comune,int id_comune,String testo_zona,int id_zona,
			String testo_tipologia,int id_tipologia,
			String testo_prezzo,int min_prezzo,int max_prezzo,
			String testo_locali,int min_locali,int max_locali,
			String testo_superficie,int min_superficie,int max_superficie) { 
		ContentValues v= new ContentValues();
		// Always stores key 1, the row updateCronologia rewrites; because this is the primary key,
		// only one row can hold it.
		v.put(Cronologia_table.ID_RICERCA_PASSATA,1);
		v.put(Cronologia_table.TESTO_CONTRATTO,testo_contratto);
		v.put(Cronologia_table.ID_CONTRATTO,id_contratto);

		v.put(Cronologia_table.TESTO_COMUNE,testo_comune);
		v.put(Cronologia_table.ID_COMUNE,id_comune);

		v.put(Cronologia_table.TESTO_ZONA,testo_zona);
		v.put(Cronologia_table.ID_ZONA,id_zona);

		v.put(Cronologia_table.TESTO_TIPOLOGIA,testo_tipologia);
		v.put(Cronologia_table.ID_TIPOLOGIA,id_tipologia);

	
		v.put(Cronologia_table.TESTO_PREZZO,testo_prezzo);
		v.put(Cronologia_table.MIN_PREZZO,min_prezzo);
		v.put(Cronologia_table.MAX_PREZZO,max_prezzo);

		v.put(Cronologia_table.TESTO_LOCALI,testo_locali);
		v.put(Cronologia_table.MIN_LOCALI,min_locali);
		v.put(Cronologia_table.MAX_LOCALI,max_locali);
		
		v.put(Cronologia_table.TESTO_SUPERFICIE,testo_superficie);
		v.put(Cronologia_table.MIN_SUPERFICIE,min_superficie);
		v.put(Cronologia_table.MAX_SUPERFICIE,max_superficie);

		db.insert(Cronologia_table.TABLE_NAME,null,v);

	}
	/**
	 * Overwrites every column except the key on the row keyed 1, so the table keeps only the
	 * latest search; if that row is missing, nothing is written.
	 */
	public void updateCronologia(SQLiteDatabase db,String testo_contratto,int id_contratto,
			String testo_comune,int id_comune,String testo_zona,int id_zona,
			String testo_tipologia,int id_tipologia,
			String testo_prezzo,int min_prezzo,int max_prezzo,
			String testo_locali,int min_locali,int max_locali,
			String testo_superficie,int min_superficie,int max_superficie) {	
		ContentValues v= new ContentValues();
		v.put(Cronologia_table.TESTO_CONTRATTO,testo_contratto);
		v.put(Cronologia_table.ID_CONTRATTO,id_contratto);

		v.put(Cronologia_table.TESTO_COMUNE,testo_comune);
		v.put(Cronologia_table.ID_COMUNE,id_comune);

		v.put(Cronologia_table.TESTO_ZONA,testo_zona);
		v.put(Cronologia_table.ID_ZONA,id_zona);

		v.put(Cronologia_table.TESTO_TIPOLOGIA,testo_tipologia);
		v.put(Cronologia_table.ID_TIPOLOGIA,id_tipologia);

	
		v.put(Cronologia_table.TESTO_PREZZO,testo_prezzo);
		v.put(Cronologia_table.MIN_PREZZO,min_prezzo);
		v.put(Cronologia_table.MAX_PREZZO,max_prezzo);

		v.put(Cronologia_table.TESTO_LOCALI,testo_locali);
		v.put(Cronologia_table.MIN_LOCALI,min_locali);
		v.put(Cronologia_table.MAX_LOCALI,max_locali);
		
		v.put(Cronologia_table.TESTO_SUPERFICIE,testo_superficie);
		v.put(Cronologia_table.MIN_SUPERFICIE,min_superficie);
		v.put(Cronologia_table.MAX_SUPERFICIE,max_superficie);


		db.update(Cronologia_table.TABLE_NAME, v, Cronologia_table.ID_RICERCA_PASSATA+"=1",null);	

	} 

	public void caricaCronologia(SQLiteDatabase db) { 
		// Builds the table from 19 placeholders: {0} is the table name and {1} the autoincrement
		// key, followed for each filter by its TEXT column and then an INTEGER code or an INTEGER
		// min and max. No column is NOT NULL.
		String SQL="CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
				"{2} TEXT,{3} INTEGER ,{4} TEXT,{5} INTEGER ,{6} TEXT,{7} INTEGER ,{8} TEXT,{9} INTEGER ,{10} TEXT,{11} INTEGER ,{12} INTEGER ,{13} TEXT,{14} INTEGER ,{15} INTEGER ," +
				"{16} TEXT,{17} INTEGER ,{18} INTEGER );";
		SQL=MessageFormat.format(SQL,Cronologia_table.TABLE_NAME,
				Cronologia_table.ID_RICERCA_PASSATA,
				Cronologia_table.TESTO_CONTRATTO,Cronologia_table.ID_CONTRATTO,
				Cronologia_table.TESTO_COMUNE,Cronologia_table.ID_COMUNE,
				Cronologia_table.TESTO_ZONA,Cronologia_table.ID_ZONA,
				Cronologia_table.TESTO_TIPOLOGIA,Cronologia_table.ID_TIPOLOGIA,
				Cronologia_table.TESTO_PREZZO,Cronologia_table.MIN_PREZZO,Cronologia_table.MAX_PREZZO,
				Cronologia_table.TESTO_LOCALI,Cronologia_table.MIN_LOCALI,Cronologia_table.MAX_LOCALI,
				Cronologia_table.TESTO_SUPERFICIE,Cronologia_table.MIN_SUPERFICIE,Cronologia_table.MAX_SUPERFICIE);  
		db.execSQL(SQL);

		// Seeds the single row with defaults: contract "Vendita" with code 1, every other filter
		// "Qualsiasi" with code 0, and -1 for each min and max, the same open-bound value
		// SelezioneDaA returns.
		inserisciCronologia(db,1,"Vendita",1,"Qualsiasi",0,"Qualsiasi",0,
				"Qualsiasi",0,"Qualsiasi",-1,-1,"Qualsiasi",-1,-1,"Qualsiasi",-1,-1);
		
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Touches only files below version 2. When the moves finish, codes 50 to 56 hold the same
		// descriptions that onCreate seeds; the row coded 50, for example, ends at 55 as
		// Bifamiliare.
		if (oldVersion<2) {
			// The codes move round a cycle: 50 waits on -1 until 55 is free, so no row is moved twice.
			updateTipologia(db,-1,"Bifamiliare", 50);
			// Trace of the codes: 50 to -1, 51 to 50, 52 to 51, 54 to 52, 56 to 54, 55 to 56, then
			// -1 to 55. Each step also rewrites the description.
			updateTipologia(db,50,"Show room", 51);
			updateTipologia(db,51,"Stanza", 52);
			updateTipologia(db,52,"Terratetto", 54);
			updateTipologia(db,54,"Viareggina", 56);
			updateTipologia(db,56,"Casa semi indipendente", 55);
			updateTipologia(db,55,"Bifamiliare", -1);
		}
	}

}
