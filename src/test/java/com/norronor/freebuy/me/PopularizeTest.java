/*
 * These tests reach PopularizeActivity through the Me tab and check its commission totals against
 * the reply to the commission query. They then decode the invite QR code with ZXing. Native
 * graphics mode gives the bitmaps real pixels for decode() to read. For the fresh user, the share
 * action's last "ShareAction" log line supplies the path of the saved PNG. That PNG is decoded
 * too, so the on-screen code and the shared picture must both hold INVITE followed by the user's
 * encryptionCode.
 */
package com.norronor.freebuy.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.PopularizeActivity;
import com.norronor.freebuy.activity.UserQrcodeActivity;
import com.norronor.freebuy.fragment.MeFragment;
import com.norronor.freebuy.fragment.PopularizeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J33, J34: promotion earnings, and the invite QR code with its shared picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopularizeTest {
    /**
     * Each user's encryptionCode is appended to this prefix to form the expected QR content.
     */
    private static final String INVITE = "http://127.0.0.1:8765/webRegisterHtml.html?encryptionCode=";

    /**
     * This follows the same route as a user: open MainActivity, switch to the Me tab, tap the
     * popularize shortcut, then take the activity that was started.
     */
    private static PopularizeActivity openFromMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestSupport.settle();
        Accounts.fragmentView(main, MeFragment.class).findViewById(R.id.action_popularize).performClick();
        return TestSupport.next(PopularizeActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The bitmap's ARGB pixels are copied row by row into one int array, with the stride equal to
     * the width. A 300×300 bitmap gives 90,000 ints. HybridBinarizer turns them into black and
     * white for MultiFormatReader, which throws ZXing's NotFoundException when it finds no code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void vipSeesCommissionTotalsTeamAndOwnInviteCode() throws Exception {
        Accounts.loginVip();
        PopularizeActivity popularize = openFromMe();
        View page = Accounts.fragmentView(popularize, PopularizeFragment.class);
        // Only page 1 of the commission query is fetched, and its totals are compared with the
        // header.
        JSONObject totals = TestSupport.call("queryPageMyCommissionApp.do", "page", "1");
        // Concatenating a double uses Java's default form, so 12 shows as "￥12.0" and 0 as "￥0.0",
        // as the fresh-user test expects.
        assertEquals("￥" + totals.getDouble("allAmountProfit"), text(page, R.id.total_balance));
        assertEquals("￥" + totals.getDouble("oneDayAmountProfit"), text(page, R.id.today_balance));
        assertEquals(String.valueOf(totals.getInt("oneDayCount")), text(page, R.id.today_count));
        List<String> rows = TestSupport.texts(page);
        // The failure message is the full list of texts, so a missing row can be seen.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("小李", "￥5.5", "小王", "￥12.0", "直接邀请")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.card_title).getVisibility());

        page.findViewById(R.id.action_user_qrcode).performClick();
        UserQrcodeActivity qrcode = TestSupport.next(UserQrcodeActivity.class);
        ImageView code = (ImageView) qrcode.findViewById(R.id.user_qrcode);
        // The QR bitmap is decoded from the ImageView's drawable and must match INVITE followed by
        // the seed user's code.
        assertEquals(INVITE + "c10001", decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void aNewUserHasNoCommissionAndSharesHisOwnInvite() throws Exception {
        // The code is taken from the stored registration reply. It must not be empty, or the
        // decode check would only compare the bare prefix.
        String inviteCode = Accounts.registerFresh().getJSONObject("userInfo").getString("encryptionCode");
        assertFalse(inviteCode.isEmpty());
        View page = Accounts.fragmentView(openFromMe(), PopularizeFragment.class);
        assertEquals("￥0.0", text(page, R.id.total_balance));
        assertEquals("0", text(page, R.id.today_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        assertTrue(TestSupport.texts(page).contains("暂无任何数据~"));
        assertEquals(View.GONE, page.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_title).getVisibility());

        // This activity is built directly, with no intent, rather than through the page's QR
        // button.
        UserQrcodeActivity qrcode = Robolectric.buildActivity(UserQrcodeActivity.class).setup().get();
        ImageView code = (ImageView) qrcode.findViewById(R.id.user_qrcode);
        assertEquals(INVITE + inviteCode, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        qrcode.findViewById(R.id.action_share).performClick();
        // The share finishes asynchronously, so the log is read only after the success toast
        // appears.
        TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The loop keeps only the last message logged under the tag, so the share just performed
        // is the one checked.
        String shared = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) {
            shared = item.msg;
        }
        // Group 1 captures the path ending in .png inside the brackets, and the whole message must
        // match exactly.
        Matcher image = Pattern.compile("WEIXIN: UMImage\\[(.+\\.png), 分享有礼, 更多优惠等您咯\\] 更多优惠等您咯").matcher(shared);
        assertTrue(shared, image.matches());
        // The saved picture is read from disk and decoded with BitmapFactory, so the QR code is
        // checked in the shared file as well as on screen.
        byte[] png = Files.readAllBytes(Paths.get(image.group(1)));
        assertEquals(INVITE + inviteCode, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }
}
