/*
 * Orders listing maps by their "mq" value, largest first, after parsing each side as an int.
 */
package altetix.guerzoni;

import java.util.Comparator;
import java.util.HashMap;

public class ComparableMqAnnunciDesc implements Comparator<HashMap<String, String>>
{
	@Override
	public int compare(HashMap<String, String> annuncio1, HashMap<String, String> annuncio2)
	{
		// A missing or non-numeric value counts as 0
		int mq1 = 0;
		try
		{
			mq1 = Integer.parseInt(annuncio1.get("mq"));
		}
		catch(NumberFormatException e)
		{
		}

		int mq2 = 0;
		try
		{
			mq2 = Integer.parseInt(annuncio2.get("mq"));
		}
		catch(NumberFormatException e)
		{
		}

		// For example, mq 120 against 80 returns -1, so the 120 listing sorts ahead.
		return (mq1 > mq2 ? -1 : (mq1 == mq2 ? 0 : 1));
	}
}
