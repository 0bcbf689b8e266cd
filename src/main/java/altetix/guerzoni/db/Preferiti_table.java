/*
 * Names the preferiti table, keyed by ID_PREFERITO and holding each favourite's unique
 * ID_ANNUNCIO.
 */
package altetix.guerzoni.db;

import android.provider.BaseColumns;

public interface Preferiti_table extends BaseColumns {
 
  String   TABLE_NAME = "preferiti" ;  
  String   ID_PREFERITO = "id_preferito" ; 
  String   ID_ANNUNCIO = "id_annuncio" ;
 
  String[] COLUMNS = new String[]{ ID_PREFERITO,ID_ANNUNCIO};


}
