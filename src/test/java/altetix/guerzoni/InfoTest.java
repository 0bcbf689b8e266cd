package altetix.guerzoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsTheRoundedLogoTheAgencyTextAndTheMailLink() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		Bitmap logo = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.logo)).getDrawable()).getBitmap();
		assertEquals(160, logo.getWidth());
		assertTrue(((TextView) info.findViewById(R.id.testo_info)).getText().toString().startsWith("Chi siamo"));
		assertEquals("info@agenzia-esempio.it", ((TextView) info.findViewById(R.id.home_mail_to)).getText().toString());
	}
}
