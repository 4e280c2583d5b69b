/*
 * Unit checks, with no server, of the rules the client applies before it sends anything.
 * SdkServiceFactory must refuse a missing key, and the request builders must fail on missing
 * fields and fill in defaults. The enum look-ups go by int code, lowercase value and Chinese
 * label, and ApiSignature must sign a fixed canonical text. Each test builds its own objects and
 * shares no state, so the tests can run in any order.
 */
package cn.zenvira.api;

import cn.zenvira.api.enums.SignTaskPayType;
import cn.zenvira.api.enums.SignTaskSequenceType;
import cn.zenvira.api.enums.SignTaskState;
import cn.zenvira.api.enums.UserType;
import cn.zenvira.api.req.SignDocumentReq;
import cn.zenvira.api.req.SignTaskReq;
import cn.zenvira.api.req.SignUserReq;
import cn.zenvira.api.req.TemplateSignTaskReq;
import cn.zenvira.api.service.ApiSignature;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The rules that the jobs rest on: the factory's keys, the request builders, the enums' look-ups
 * and the signature's canonical text.
 */
public class RulesTest {

    @Test
    public void factoryNeedsBothKeys() {
        // A null public key and an empty secret key both count as missing, and both must give
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new SdkServiceFactory(null, "secret"));
        assertThrows(IllegalArgumentException.class, () -> new SdkServiceFactory("public", ""));
    }

    @Test
    public void signTaskBuilderChecksItsFields() {
        // Without a title the builder must throw NullPointerException. Without any signer, as on
        // the next line, it must throw IllegalStateException. The test checks which exception type
        // each case raises.
        assertThrows(NullPointerException.class, () -> SignTaskReq.Builder.newBuilder().setEndedAt(1L)
            .addSignUserAccount(SignUserReq.newPersonal("bob")).build());
        assertThrows(IllegalStateException.class, () -> SignTaskReq.Builder.newBuilder().setTitle("Lease").setEndedAt(1L).build());

        // A null remark must come back as "". Unset sequence and pay types must default to the
        // values "unordered" and "aa".
        SignTaskReq req = SignTaskReq.Builder.newBuilder().setTitle("Lease").setEndedAt(1L).setRemark(null)
            .addSignUserAccount(SignUserReq.newPersonal("bob")).build();
        assertEquals("", req.getRemark());
        assertEquals("unordered", req.getSequenceType());
        assertEquals("aa", req.getPayType());
    }

    @Test
    public void templateSignTaskBuilderNeedsSequenceTypeAndPlaceholders() {
        // Each part is required on its own: the first call has placeholders but no sequence type,
        // the second a sequence type but no placeholders.
        assertThrows(IllegalStateException.class, () -> templateBuilder().addTemplate("name", "Bob").build());
        assertThrows(IllegalStateException.class, () -> templateBuilder().setSequenceType(SignTaskSequenceType.ORDERED).build());

        TemplateSignTaskReq req = templateBuilder().setSequenceType(SignTaskSequenceType.ORDERED).addTemplate("name", "Bob").build();
        // The placeholders travel as the text of one JSON object, and the sequence type as the
        // enum's lowercase value.
        assertEquals("{\"name\":\"Bob\"}", req.getTemplates());
        assertEquals("ordered", req.getSequenceType());
    }

    private static TemplateSignTaskReq.Builder templateBuilder() {
        return TemplateSignTaskReq.Builder.newBuilder().setTemplateId(1L).setTitle("Offer").setEndedAt(1L)
            .addSignUserAccount(SignUserReq.newCompany("acme"));
    }

    @Test
    public void signUserNeedsKnownTypeAndAccount() {
        // An unknown user type fails in the constructor with IllegalStateException. An empty
        // account fails in the factory with IllegalArgumentException. The expected JSON has
        // account before user_type.
        assertThrows(IllegalStateException.class, () -> new SignUserReq("group", "bob"));
        assertThrows(IllegalArgumentException.class, () -> SignUserReq.newPersonal(""));
        assertEquals("{\"account\":\"bob\",\"user_type\":\"company\"}", JSON.toJSONString(SignUserReq.newCompany("bob")));
    }

    @Test
    public void signDocumentFactoriesChooseKeywordOrPage() {
        // newPageSign leaves keyword as "" and keeps the page as text. newKeywordSign with only a
        // keyword gives offsetX 0, not null.
        SignDocumentReq byPage = SignDocumentReq.newPageSign("3", 10, 20);
        assertEquals("", byPage.getKeyword());
        assertEquals("3", byPage.getPage());
        SignDocumentReq byKeyword = SignDocumentReq.newKeywordSign("Signed by:");
        assertEquals("Signed by:", byKeyword.getKeyword());
        assertEquals(Integer.valueOf(0), byKeyword.getOffsetX());
    }

    @Test
    public void enumsAreFoundByCodeValueAndLabel() {
        // Look-ups must match exactly. Code 2, the upper-case name "SIGNED", pay type code 3 and a
        // null UserType value all throw IllegalStateException rather than returning null.
        assertEquals(SignTaskState.SIGNED, SignTaskState.find(6));
        assertEquals(SignTaskState.REJECT_SIGN, SignTaskState.find("reject_sign"));
        assertEquals(SignTaskState.CANCELED, SignTaskState.findByCnValue("已撤销"));
        assertThrows(IllegalStateException.class, () -> SignTaskState.find(2));
        assertThrows(IllegalStateException.class, () -> SignTaskState.find("SIGNED"));
        assertEquals(SignTaskSequenceType.ORDERED, SignTaskSequenceType.findByCnValue("顺序签"));
        assertEquals(SignTaskSequenceType.UNORDERED, SignTaskSequenceType.find(1));
        assertEquals(SignTaskPayType.PAY_ALL, SignTaskPayType.find("pay_all"));
        assertThrows(IllegalStateException.class, () -> SignTaskPayType.find(3));
        assertEquals(UserType.COMPANY, UserType.find(2));
        assertThrows(IllegalStateException.class, () -> UserType.find((String) null));
    }

    @Test
    public void signatureCoversTheCanonicalText() throws Exception {
        // Worked example of the canonical text. The method, host and path each take a line. The
        // parameters, with signatureMethod and timestamp added, are sorted by key and joined by &.
        // The value "x y+" becomes x%20y%2B and each colon becomes %3A.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("b", "x y+");
        parameters.put("a", "1");
        // The test passes only if SdkServiceFactory.HMAC_SHA1 shows up as HmacSHA1 in the signed
        // text.
        ApiSignature.Signature signature = new ApiSignature.Signature("POST", "localhost:8443", "/v1/task/",
            SdkServiceFactory.HMAC_SHA1, "2026-01-02T03:04:05", parameters);

        String text = "POST\nlocalhost:8443\n/v1/task/\na=1&b=x%20y%2B&signatureMethod=HmacSHA1&timestamp=2026-01-02T03%3A04%3A05";
        // The expected value is computed independently with javax.crypto and the secret "secret".
        // Any change in ApiSignature's order, encoding or separators breaks the match.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, ApiSignature.createSignature(signature, "secret"));
    }
}
