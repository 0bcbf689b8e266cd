package altetix.guerzoni;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by their "mq" value, smallest first.
 */
public class ComparableMqAnnunciAsc implements Comparator<HashMap<String, String>>
{
	// Parameters are swapped on purpose: the descending comparison below then sorts ascending
	@Override
	public int compare(HashMap<String, String> annuncio2, HashMap<String, String> annuncio1)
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

		// Compared rather than subtracted, so extreme values cannot overflow.
		return (mq1 > mq2 ? -1 : (mq1 == mq2 ? 0 : 1));
	}
}
