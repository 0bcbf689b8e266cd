package altetix.guerzoni;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by "prezzo", lowest first; a value such as "1.500" fails to parse and sorts as 0.
 */
public class ComparablePrezzoAnnunciAsc implements Comparator<HashMap<String, String>>
{
	// Parameters are swapped on purpose: the descending comparison below then sorts ascending
	@Override
	public int compare(HashMap<String, String> annuncio2, HashMap<String, String> annuncio1)
	{
		// A missing or non-numeric value counts as 0
		int prezzo1 = 0;
		try
		{
			prezzo1 = Integer.parseInt(annuncio1.get("prezzo"));
		}
		catch(NumberFormatException e)
		{
		}

		int prezzo2 = 0;
		try
		{
			prezzo2 = Integer.parseInt(annuncio2.get("prezzo"));
		}
		catch(NumberFormatException e)
		{
		}

		// Compared, not subtracted, to avoid overflow.
		return (prezzo1 > prezzo2 ? -1 : (prezzo1 == prezzo2 ? 0 : 1));
	}
}
