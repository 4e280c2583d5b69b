/*
 * End-to-end tests of the four services that SdkServiceFactory builds, run over HTTPS against one
 * SignServiceStandIn. That server is started once for the class on a free port, with three
 * accounts. Each test instance gets fresh alice and bob factories pointed at that port. The
 * server's store lasts for the whole class, so tests that list things use an account no other test
 * fills: carol for pending documents and bob for templates. A refused call must surface as
 * ZenviRaException with the service's err_code, which assertRefused checks.
 */
package cn.zenvira.api;

import cn.zenvira.api.enums.SignTaskSequenceType;
import cn.zenvira.api.enums.SignTaskState;
import cn.zenvira.api.req.SignDocumentReq;
import cn.zenvira.api.req.SignTaskReq;
import cn.zenvira.api.req.SignUserReq;
import cn.zenvira.api.req.TemplateSignTaskReq;
import cn.zenvira.api.resp.DocumentFlowPageResp;
import cn.zenvira.api.resp.DocumentResp;
import cn.zenvira.api.resp.DocumentTemplateResp;
import cn.zenvira.api.resp.SignTaskResp;
import cn.zenvira.api.service.AttachmentService;
import cn.zenvira.api.service.DocumentService;
import cn.zenvira.api.service.DocumentTemplateService;
import cn.zenvira.api.service.SignTaskService;

import com.ifengxue.http.parser.FilenameInputStream;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SignServiceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each job of the four services, through SdkServiceFactory against the stand-in service.
 */
public class SdkServiceFactoryTest {

    private static SignServiceStandIn standIn;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SdkServiceFactory alice = factory("alice-pk", "alice-sk");
    private final SdkServiceFactory bob = factory("bob-pk", "bob-sk");

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Public key -> {secret key, account, name}. The account is what a task names as signer,
        // and the name is what getSignUsers reports, as "Alice" in the ordered-signing test.
        Map<String, String[]> accounts = new HashMap<>();
        accounts.put("alice-pk", new String[]{"alice-sk", "alice", "Alice"});
        accounts.put("bob-pk", new String[]{"bob-sk", "bob", "Bob"});
        accounts.put("carol-pk", new String[]{"carol-sk", "carol", "Carol"});
        standIn = new SignServiceStandIn(0, accounts);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    private static SdkServiceFactory factory(String publicKey, String secretKey) {
        SdkServiceFactory factory = new SdkServiceFactory(publicKey, secretKey);
        // The host string carries the scheme and port. downloadWithoutContentTypeIsStillRead uses
        // plain http to a server of its own instead.
        factory.setHost("https://localhost:" + standIn.getPort());
        return factory;
    }

    private File file(String name, String text) throws IOException {
        // newFile throws IOException if the name already exists in this test's folder. This is why
        // newTask adds System.nanoTime() to its file names.
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A task of alice's with the signers in order, started or not. */
    private SignTaskResp newTask(boolean start, SignTaskSequenceType sequenceType, String... signers) throws IOException {
        // The title and endedAt are fixed. Signers are personal accounts added in the given order,
        // and that order is what an ORDERED task enforces when documents are signed.
        SignTaskReq.Builder builder = SignTaskReq.Builder.newBuilder().setTitle("Lease").setEndedAt(1L).setStart(start)
            .setSequenceType(sequenceType);
        for (String signer : signers) {
            builder.addSignUserAccount(SignUserReq.newPersonal(signer));
        }
        // The content contains "Signed by:" so that keyword signing finds its keyword in the
        // document.
        return alice.newSignTaskService().newSignTask(builder.build(), file("lease-" + System.nanoTime() + ".txt", "Signed by: here"));
    }

    /**
     * Passes only if the call throws ZenviRaException with exactly this err_code. A normal return
     * reaches fail(), whose AssertionError is not caught here and so fails the test.
     */
    private static void assertRefused(String errCode, Runnable call) {
        try {
            call.run();
            fail("the call was not refused");
        } catch (ZenviRaException e) {
            assertEquals(errCode, e.getErrCode());
        }
    }

    @Test
    public void requestsAreSignedWithEitherMethodAndTheSecretKey() {
        // One service object makes both calls: first with the factory's default signature method,
        // then after the factory is switched to HMAC_SHA1. Each call must be accepted. A wrong
        // secret key, by contrast, must get invalid_signature.
        DocumentTemplateService service = alice.newDocumentTemplateService();
        service.listAllTemplate();
        alice.setSignatureMethod(SdkServiceFactory.HMAC_SHA1);
        service.listAllTemplate();

        assertRefused("invalid_signature", () -> factory("alice-pk", "wrong-sk").newDocumentTemplateService().listAllTemplate());
    }

    @Test
    public void templatesAreUploadedListedAndDeleted() throws IOException {
        DocumentTemplateService service = bob.newDocumentTemplateService();
        // The template's name must be the uploaded file's name. Bob's list must hold only this
        // template, and be empty after the delete, so no other test may add templates as bob.
        DocumentTemplateResp template = service.newTemplate(file("offer.txt", "Dear {{name}}"));
        assertEquals("offer.txt", template.getName());
        assertEquals(template.getId(), service.listAllTemplate().get(0).getId());

        service.deleteTemplate(template.getId());
        assertTrue(service.listAllTemplate().isEmpty());
    }

    @Test
    public void taskFromFileIsStartedAndCanceled() throws IOException {
        // The task is not started, so its state must be SAVE's value. The document title comes
        // from the file name, hence the lease- prefix.
        SignTaskResp task = newTask(false, SignTaskSequenceType.UNORDERED, "bob");
        assertEquals(SignTaskState.SAVE.getValue(), task.getState());
        assertTrue(task.getDocuments().get(0).getTitle().startsWith("lease-"));

        SignTaskService service = alice.newSignTaskService();
        // Starting must return a positive value. The task is then canceled after being started.
        assertTrue(service.startSignTask(task.getId()) > 0);
        service.cancelSignTask(task.getId());
    }

    @Test
    public void taskFromTemplateFillsItsPlaceholders() throws IOException {
        // Placeholders are written {{key}}, and each addTemplate pair fills its key. The
        // downloaded text must read "Dear Bob, pay 100 yuan." under the template's file name.
        DocumentTemplateResp template = alice.newDocumentTemplateService().newTemplate(file("offer.txt", "Dear {{name}}, pay {{sum}}."));
        TemplateSignTaskReq req = TemplateSignTaskReq.Builder.newBuilder().setTemplateId(template.getId()).setTitle("Offer")
            .setEndedAt(1L).setSequenceType(SignTaskSequenceType.UNORDERED).addSignUserAccount(SignUserReq.newCompany("bob"))
            .addTemplate("name", "Bob").addTemplate("sum", "100 yuan").build();

        // This overload takes no file, because the document is produced from the template.
        SignTaskResp task = alice.newSignTaskService().newSignTask(req);

        FilenameInputStream document = alice.newDocumentService().downloadDocument(task.getDocuments().get(0).getId());
        assertEquals("offer.txt", document.getFilename());
        assertEquals("Dear Bob, pay 100 yuan.", new String(readAll(document), StandardCharsets.UTF_8));
    }

    @Test
    public void orderedTaskIsSignedInTurnByKeywordAndPage() throws IOException {
        Long documentId = newTask(true, SignTaskSequenceType.ORDERED, "alice", "bob").getDocuments().get(0).getId();
        DocumentService bobsDocuments = bob.newDocumentService();
        // Bob is second in an ORDERED task, so his page sign is refused with invalid_state while
        // alice has not yet signed.
        assertRefused("invalid_state", () -> bobsDocuments.signDocument(documentId, SignDocumentReq.newPageSign("1", 10, 10)));

        // The keyword form, called with two extra int arguments. Its keyword appears in the
        // uploaded text "Signed by: here".
        alice.newDocumentService().signDocument(documentId, SignDocumentReq.newKeywordSign("Signed by:", 5, 0));
        bobsDocuments.signDocument(documentId, SignDocumentReq.newPageSign("1", 10, 10));

        // Once both have signed, the task state must be SIGNED. Sign users come back in task
        // order, so index 0 is alice, reported by her name Alice, and index 1 is bob.
        DocumentResp document = bobsDocuments.getDocumentInfo(documentId);
        assertEquals(SignTaskState.SIGNED.getValue(), document.getTaskState());
        assertEquals("Alice", document.getSignUsers().get(0).getName());
        assertEquals(SignTaskState.SIGNED.getValue(), document.getSignUsers().get(1).getDocumentState());
    }

    @Test
    public void rejectionIsShownWithItsRemark() throws IOException {
        // UNORDERED, so bob may reject before alice signs. The task must become REJECT_SIGN while
        // alice's entry stays SIGNING, and bob's remark is kept on his own entry.
        Long documentId = newTask(true, SignTaskSequenceType.UNORDERED, "alice", "bob").getDocuments().get(0).getId();

        bob.newDocumentService().rejectSignDocument(documentId, "wrong rent");

        DocumentResp document = alice.newDocumentService().getDocumentInfo(documentId);
        assertEquals(SignTaskState.REJECT_SIGN.getValue(), document.getTaskState());
        assertEquals(SignTaskState.SIGNING.getValue(), document.getSignUsers().get(0).getDocumentState());
        assertEquals("wrong rent", document.getSignUsers().get(1).getRejectRemark());
    }

    @Test
    public void pendingDocumentsArePagedBySendedAt() throws IOException {
        // Only carol's pending documents are listed, and no other test uses carol, so earlier
        // tests leave nothing in her list.
        DocumentService service = factory("carol-pk", "carol-sk").newDocumentService();
        // This task is never started, so it must not appear among the pending documents.
        newTask(false, SignTaskSequenceType.UNORDERED, "carol");
        Long first = newTask(true, SignTaskSequenceType.UNORDERED, "carol").getDocuments().get(0).getId();
        Long second = newTask(true, SignTaskSequenceType.UNORDERED, "carol").getDocuments().get(0).getId();

        // A null sendedAt asks for the first page, and size 1 returns only the earlier started
        // document. Its sendedAt then fetches what follows: with size 5 only the second document
        // is left. A third call returns an empty list with a null sendedAt, which ends the paging.
        DocumentFlowPageResp page = service.flowSigningListDocument(null, 1);
        assertEquals(first, page.getDocuments().get(0).getId());
        page = service.flowSigningListDocument(page.getSendedAt(), 5);
        assertEquals(1, page.getDocuments().size());
        assertEquals(second, page.getDocuments().get(0).getId());
        page = service.flowSigningListDocument(page.getSendedAt(), 5);
        assertTrue(page.getDocuments().isEmpty());
        assertNull(page.getSendedAt());
    }

    @Test
    public void documentIsDownloadedAsUploaded() throws IOException {
        File upload = file("contract.pdf", "%PDF-1.4 contract");
        // Neither setStart nor setSequenceType is called, so the builder's defaults apply.
        SignTaskReq req = SignTaskReq.Builder.newBuilder().setTitle("Contract").setEndedAt(1L)
            .addSignUserAccount(SignUserReq.newPersonal("bob")).build();
        Long documentId = alice.newSignTaskService().newSignTask(req, upload).getDocuments().get(0).getId();

        FilenameInputStream download = alice.newDocumentService().downloadDocument(documentId);
        assertEquals("contract.pdf", download.getFilename());
        // The name and every byte of the content must come back exactly as uploaded.
        assertArrayEquals(Files.readAllBytes(upload.toPath()), readAll(download));
    }

    @Test
    public void attachmentsAreAddedDownloadedAndDeleted() throws IOException {
        Long taskId = newTask(false, SignTaskSequenceType.UNORDERED, "bob").getId();
        AttachmentService service = alice.newAttachmentService();
        // addAttachment returns the attachment id as a String. Download takes it as a Long, and
        // delete takes the task id plus the String. The space in "id card.png" must survive the
        // round trip.
        String attachmentId = service.addAttachment(taskId, file("id card.png", "picture"));

        FilenameInputStream download = service.downloadAttachment(Long.valueOf(attachmentId));
        assertEquals("id card.png", download.getFilename());
        assertEquals("picture", new String(readAll(download), StandardCharsets.UTF_8));

        service.deleteAttachment(taskId, attachmentId);
        // After the delete, downloading the same id must be refused with not_found.
        assertRefused("not_found", () -> service.downloadAttachment(Long.valueOf(attachmentId)));
    }

    @Test
    public void downloadWithoutContentTypeIsStillRead() throws IOException {
        // A bare HTTP server on the loopback, on a free port. It answers any path with 200 and the
        // seven bytes of "picture", sending no Content-Type or Content-Disposition. The download
        // must still yield the body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 7);
            exchange.getResponseBody().write("picture".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // The server is stopped in finally so that a failed assertion does not leave it bound.
        try {
            // A new factory rather than alice, because its host must point at this server, not the
            // class-wide one.
            SdkServiceFactory factory = new SdkServiceFactory("alice-pk", "alice-sk");
            factory.setHost("http://localhost:" + server.getAddress().getPort());
            assertEquals("picture", new String(readAll(factory.newAttachmentService().downloadAttachment(1L)), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedCallRaisesTheServiceError() throws IOException {
        Long taskId = newTask(false, SignTaskSequenceType.UNORDERED, "bob").getId();
        SignTaskService service = alice.newSignTaskService();
        // The first cancel succeeds and the second is refused with invalid_state. The exception
        // must carry the full URL that was called, the err_code and a non-empty err_msg.
        service.cancelSignTask(taskId);
        try {
            service.cancelSignTask(taskId);
            fail("the second cancel was not refused");
        } catch (ZenviRaException e) {
            assertEquals("https://localhost:" + standIn.getPort() + "/v1/task/" + taskId + "/cancel", e.getUrl());
            assertEquals("invalid_state", e.getErrCode());
            assertTrue(e.getErrMsg().length() > 0);
        }
    }

    private static byte[] readAll(FilenameInputStream download) throws IOException {
        // try-with-resources closes the FilenameInputStream after IOUtils.toByteArray has read its
        // stream to the end.
        try (FilenameInputStream in = download) {
            return IOUtils.toByteArray(in.getStream());
        }
    }
}
