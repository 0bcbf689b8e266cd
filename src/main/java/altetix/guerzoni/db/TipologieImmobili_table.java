/*
 * Names the tipologie_immobili table; COLUMNS, with _ID first, is the projection getTipologia
 * reads sorted by description.
 */
package altetix.guerzoni.db;

import android.provider.BaseColumns;

public interface TipologieImmobili_table extends BaseColumns {
 
  String   TABLE_NAME = "tipologie_immobili" ;  
  String   ID_TIPOLOGIA = "id_tipologia" ; 
  String   DESCRIZIONE = "descrizione" ;
 
  String[] COLUMNS = new String[]{ _ID, ID_TIPOLOGIA,DESCRIZIONE};


}
