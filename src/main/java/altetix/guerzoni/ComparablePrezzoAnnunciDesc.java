/*
 * Orders listing maps by their "prezzo" value, highest first, after parsing both sides as int.
 */
package altetix.guerzoni;

import java.util.Comparator;
import java.util.HashMap;

public class ComparablePrezzoAnnunciDesc implements Comparator<HashMap<String, String>>
{
	@Override
	public int compare(HashMap<String, String> annuncio1, HashMap<String, String> annuncio2)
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

		// Comparing with > and == rather than subtracting cannot overflow int; prezzo 500 against
		// 900 returns 1, placing 900 first.
		return (prezzo1 > prezzo2 ? -1 : (prezzo1 == prezzo2 ? 0 : 1));
	}
}
