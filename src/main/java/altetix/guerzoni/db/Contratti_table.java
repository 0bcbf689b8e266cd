/*
 * Names the contratti table and its columns; COLUMNS, starting with the BaseColumns _ID, is the
 * projection getContratto reads.
 */
package altetix.guerzoni.db;

import android.provider.BaseColumns;

public interface Contratti_table extends BaseColumns {
 
  String   TABLE_NAME = "contratti" ;  
  String   ID_CONTRATTO = "id_contratto" ; 
  String   DESCRIZIONE = "descrizione" ;
  String   DESCRIZIONE_ENG = "descrizione_eng" ;
  String[] COLUMNS = new String[]{ _ID, ID_CONTRATTO,DESCRIZIONE,DESCRIZIONE_ENG};


}
