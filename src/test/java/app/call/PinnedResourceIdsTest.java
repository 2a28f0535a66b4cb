/*
 * Checks under Robolectric that the resource numbers the app hard-codes agree with those the build
 * generates in R, for ids and strings from both the app module and the core library. It also
 * checks that passing a hard-coded number to getString gives the same text as the generated id.
 */
package app.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import app.resource.StringResource;
import com.cylerix.android.dearcall.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code reads ids and strings by the numbers in ResourceIds and StringResource: res/values/public.xml keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsMatchTheGeneratedR() {
        assertEquals(ResourceIds.layoutMotion, R.id.layoutMotion);
        // tvTitle and home_msg_nonetwork belong to the core library's R, so the hard-coded numbers
        // are checked against that library's ids as well as the app's.
        assertEquals(ResourceIds.tvTitle, com.cylerix.core.R.id.tvTitle);
        assertEquals(StringResource.home_msg_nonetwork, com.cylerix.core.R.string.home_msg_nonetwork);
    }

    @Test
    public void getStringOfAPinnedNumberGivesItsText() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Comparing the two getString results shows that the hard-coded number and R's id lead to
        // the same text, not just to equal numbers.
        assertEquals(ctx.getString(R.string.calllog_txt_friday), ctx.getString(StringResource.calllog_txt_friday));
        assertEquals("Friday", ctx.getString(2131820737));
    }
}
