/*
 * Names the ricerche_effettuate table, which holds one saved search: for each filter, a display
 * text plus either a code or a min and max pair.
 */
package altetix.guerzoni.db;

import android.provider.BaseColumns;

public interface Cronologia_table extends BaseColumns {


  String   TABLE_NAME = "ricerche_effettuate" ;  
  String   ID_RICERCA_PASSATA = "id_ricerca_passata" ; 
  String   TESTO_CONTRATTO = "testo_contratto" ; 
  String   ID_CONTRATTO = "id_contratto" ;  
  String   TESTO_COMUNE = "testo_comune" ; 
  String   ID_COMUNE = "id_comune" ; 
  String   TESTO_ZONA = "testo_zona" ; 
  String   ID_ZONA = "id_zona" ; 
  String   TESTO_TIPOLOGIA = "testo_tipologia" ; 
  String   ID_TIPOLOGIA = "id_tipologia" ; 
  String   TESTO_PREZZO = "testo_prezzo" ; 
  String   MIN_PREZZO = "min_prezzo" ; 
  String   MAX_PREZZO = "max_prezzo" ; 
  String   TESTO_LOCALI = "testo_locali" ; 
  String   MIN_LOCALI = "min_locali" ; 
  String   MAX_LOCALI = "max_locali" ; 
  String   TESTO_SUPERFICIE = "testo_superficie" ; 
  String   MIN_SUPERFICIE = "min_superficie" ; 
  String   MAX_SUPERFICIE = "max_superficie" ; 


  /**
   * Lists the 18 columns in the order caricaCronologia creates them; the key is
   * ID_RICERCA_PASSATA, not the inherited _ID.
   */
  String[] COLUMNS = new String[]{ ID_RICERCA_PASSATA, TESTO_CONTRATTO,ID_CONTRATTO,TESTO_COMUNE,ID_COMUNE,TESTO_ZONA,ID_ZONA,TESTO_TIPOLOGIA,ID_TIPOLOGIA,

		  			TESTO_PREZZO,MIN_PREZZO,MAX_PREZZO,TESTO_LOCALI,MIN_LOCALI,MAX_LOCALI,TESTO_SUPERFICIE,MIN_SUPERFICIE,MAX_SUPERFICIE};


}
