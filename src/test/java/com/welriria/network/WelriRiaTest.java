/*
 * Sends SDK requests straight through the client's HTTP layer to the stub server. The parameter
 * maps are built in the order the sign-up and sign-in screens use and are signed the same way,
 * then the tests check the codes the server answers. post turns the asynchronous callback into a
 * return value by pumping the main looper. An error comes back as a JSON object with a single
 * error field. Emails combine a counter and nanoTime, since the server is started once per JVM and
 * may already hold earlier accounts.
 */
package com.welriria.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import stubserver.SdkEndpoints;
import testsupport.Pump;

/** The request signature and the login error codes, as the SDK's screens send and read them. */
@RunWith(RobolectricTestRunner.class)
public class WelriRiaTest {
    /**
     * Counts up across tests; with nanoTime it keeps each email address new.
     */
    private static int seq;
    private final WelriRia api = WelriRia.getInstance();

    @Before
    public void setUp() {
        Pump.server();
    }

    private JsonObject post(String url, List<NameValuePair> params) {
        final JsonObject[] answer = new JsonObject[1];
        api.getClient().execute(url, params, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JsonObject result) {
                answer[0] = result;
            }

            @Override
            public void onError(String errorMessage) {
                // Either branch makes answer[0] non-null, which ends the wait below.
                answer[0] = new JsonObject();
                answer[0].addProperty("error", errorMessage);
            }
        });
        Pump.until(() -> answer[0] != null);
        return answer[0];
    }

    /** As SignUpActivity registers an email: signed with keyApiKey. */
    private LinkedHashMap<String, String> registration(String email, String password) {
        // Insertion order is kept, so joinValuesWithKey sees the entries in exactly this order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(Constants.keyEmail, email);
        params.put(Constants.keyCountryCode, "0");
        params.put(Constants.keyPassword, api.hash(password));
        params.put(Constants.keyIp, "device-1");
        params.put(Constants.keyPartnerCode, Constants.sdkName);
        params.put(Constants.keyDate, api.getFormattedDate());
        params.put(Constants.keyServiceId, Constants.sdkVersion);
        params.put(Constants.keySignature, Constants.appKey);
        // Computed over every entry put so far and then added last, so the signature does not
        // cover itself.
        params.put(Constants.keyApiKey, api.hash(api.joinValuesWithKey(params)));
        return params;
    }

    private int register(LinkedHashMap<String, String> params) {
        return post(Constants.registerUrl + Constants.registerEmailApi, api.toNameValuePairs(params)).get("Result").getAsInt();
    }

    /** As SignInActivity logs in by id and password: signed with keyApiKey after keyIp. */
    private JsonObject login(String id, String password, String date) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(Constants.keyId, id);
        params.put(Constants.keyToken, api.createAccessKey(password));
        params.put(Constants.keyAppKey, "device-1");
        params.put(Constants.keyPartnerCode, Constants.sdkName);
        params.put(Constants.keyServiceId, Constants.sdkVersion);
        // The date is a parameter so that a test can send a stale one.
        params.put(Constants.keyDate, date);
        params.put(Constants.keyIp, "127.0.0.1");
        // Signed with createAccessKey rather than hash, unlike registration, over the seven
        // entries above.
        params.put(Constants.keyApiKey, api.createAccessKey(api.joinValuesWithKey(params)));
        return post(Constants.loginUrl + Constants.loginApi, api.toNameValuePairs(params));
    }

    private int loginCode(String id, String password) {
        return login(id, password, api.getFormattedDate()).get("error_code").getAsInt();
    }

    private static void openMailLink(String email) throws Exception {
        String mail = SdkEndpoints.lastMail(email);
        assertNotNull(mail);
        // The link is taken from the first http to the end of the mail, so it must come last in
        // the mail; with no http, substring(-1) throws.
        try (InputStream in = new URL(mail.substring(mail.indexOf("http"))).openStream()) {
            // Reads the body to its end; the content is not checked.
            while (in.read() >= 0) {
            }
        }
    }

    @Test
    public void aSignedRequestIsTakenAndAChangedOneRefused() {
        String email = "sig" + (++seq) + "t" + System.nanoTime() + "@mail.example";
        LinkedHashMap<String, String> changed = registration(email, "secret1");
        // Changed after signing, so the signature no longer matches the values.
        changed.put(Constants.keyCountryCode, "66");
        // The changed request goes first, so the email is still unused when the unchanged one
        // follows.
        assertEquals(10003, register(changed));
        assertEquals(11300, register(registration(email, "secret1")));
    }

    @Test
    public void loginAnswersTheCodesTheSignInScreenBranchesOn() throws Exception {
        String email = "login" + (++seq) + "t" + System.nanoTime() + "@mail.example";
        // Walks one account in order through these states: not registered, registered before its
        // mail link is opened, after the link, a stale date, a success, then repeated wrong
        // passwords.
        assertEquals(20003, loginCode(email, "secret1"));
        assertEquals(11300, register(registration(email, "secret1")));
        assertEquals(20008, loginCode(email, "secret1"));
        openMailLink(email);
        assertEquals(20004, loginCode(email, "wrong"));
        // A date far in the past gets its own code, even with the right password.
        assertEquals(30004, login(email, "secret1", "2001-01-01 00:00:00").get("error_code").getAsInt());

        JsonObject ok = login(email, "secret1", api.getFormattedDate());
        assertEquals(0, ok.get("error_code").getAsInt());
        String masterId = ok.get("master_id").getAsString();
        // masterId is passed as the message so that a failure shows it; the part after PP. must
        // have at least six characters.
        assertTrue(masterId, masterId.startsWith("PP.") && masterId.split("\\.")[1].length() >= 6);
        assertTrue(ok.get("inmd").getAsString().length() > 0);

        // Four wrong passwords after the success still answer 20004; the fifth answers 30001, and
        // so does the right password after it.
        for (int i = 0; i < 4; i++) {
            assertEquals(20004, loginCode(email, "wrong"));
        }
        assertEquals(30001, loginCode(email, "wrong"));
        assertEquals(30001, loginCode(email, "secret1"));
    }
}
