/*
 * STAND-IN of the remote e-signature service, for tests and tries on this machine only: it is not
 * the real service, which can't be had here. It answers the calls of the SDK's four services over
 * HTTPS on localhost with the key pair in stubs/localhost.p12, checks each request's public key and
 * signature, and keeps templates, tasks, documents and attachments in memory.
 * Start by hand (see README): SignServiceStandIn PORT ACCOUNTS_FILE, where each line of the file is
 * publicKey=secretKey,account,name.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public final class SignServiceStandIn {

    /** A number standing as one segment of the path: the id of the call. */
    private static final Pattern ID = Pattern.compile("/(\\d+)(?=/|$)");

    /** public key -> {secret key, account, name} */
    private final Map<String, String[]> accounts;
    private final Map<Long, Upload> templates = new LinkedHashMap<>();
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private final Map<Long, Task> documents = new HashMap<>();
    private final HttpsServer server;
    private long lastId;
    private long lastTime;

    public static void main(String[] args) throws Exception {
        Properties file = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            file.load(in);
        }
        Map<String, String[]> accounts = new HashMap<>();
        file.forEach((publicKey, value) -> accounts.put((String) publicKey, ((String) value).split(",", 3)));
        new SignServiceStandIn(Integer.parseInt(args[0]), accounts);
        System.out.println("stand-in e-signature service on https://localhost:" + args[0]);
    }

    /**
     * Starts serving on the port (0: a free one) for the accounts, public key -> {secret key,
     * account, name}.
     */
    public SignServiceStandIn(int port, Map<String, String[]> accounts) throws Exception {
        this.accounts = accounts;
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Object data = serve(exchange);
            if (data instanceof Upload) {
                Upload file = (Upload) data;
                type = "application/octet-stream";
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + encode(file.name));
                body = file.content;
            } else {
                body = JSON.toJSONBytes(object("status", "ok", "data", data));
            }
        } catch (Refused e) {
            body = JSON.toJSONBytes(object("status", "error", "err_code", e.code, "err_msg", e.getMessage()));
        } catch (Exception e) {
            status = 500;
            type = "text/plain;charset=UTF-8";
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object serve(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        readParameters(exchange, params, files);
        String[] caller = accounts.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (caller == null) {
            throw new Refused("unauthorized", "unknown public key");
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        if (!signed(method + "\n" + exchange.getRequestHeaders().getFirst("Host") + "\n" + path + "\n", params, caller[0])) {
            throw new Refused("invalid_signature", "the signature does not match");
        }
        String account = caller[1];
        Matcher idMatcher = ID.matcher(path);
        Long id = idMatcher.find() ? Long.valueOf(idMatcher.group(1)) : null;
        try {
            switch (method + " " + ID.matcher(path).replaceFirst("/{id}")) {
                case "POST /v1/document/template/": {
                    Upload template = files.get("file");
                    check(template != null, "file");
                    template.id = nextId();
                    template.owner = account;
                    templates.put(template.id, template);
                    return object("id", template.id, "name", template.name);
                }
                case "GET /v1/document/template/":
                    return templates.values().stream().filter(template -> template.owner.equals(account))
                        .map(template -> object("id", template.id, "name", template.name)).collect(Collectors.toList());
                case "GET /v1/document/template/{id}/delete":
                    templates.remove(template(id, account).id);
                    return null;
                case "POST /v1/task/":
                    return newTask(params, files.get("file"));
                case "POST /v1/task/template": {
                    Upload template = template(Long.valueOf(params.get("templateId")), account);
                    JSONObject values = JSON.parseObject(params.get("templates"));
                    check(values != null, "templates");
                    String text = new String(template.content, StandardCharsets.UTF_8);
                    for (Map.Entry<String, Object> value : values.entrySet()) {
                        text = text.replace("{{" + value.getKey() + "}}", String.valueOf(value.getValue()));
                    }
                    return newTask(params, new Upload(template.name, text.getBytes(StandardCharsets.UTF_8)));
                }
                case "GET /v1/task/{id}/start": {
                    Task task = find(tasks, id);
                    state(task.state.equals("save"));
                    task.state = "signing";
                    task.sendedAt = now();
                    return task.sendedAt;
                }
                case "GET /v1/task/{id}/cancel": {
                    Task task = find(tasks, id);
                    state(task.state.equals("save") || task.state.equals("signing"));
                    task.state = "canceled";
                    return null;
                }
                case "POST /v1/document/{id}/signature": {
                    Task task = find(documents, id);
                    Signer signer = actingSigner(task, account);
                    String keyword = params.getOrDefault("keyword", "");
                    if (keyword.isEmpty()) {
                        check(Integer.parseInt(params.get("page")) >= 1, "page");
                    } else {
                        check(new String(task.content, StandardCharsets.UTF_8).contains(keyword), "keyword");
                    }
                    signer.state = "signed";
                    signer.at = now();
                    if (task.signers.stream().allMatch(each -> each.state.equals("signed"))) {
                        task.state = task.documentState = "signed";
                    }
                    return null;
                }
                case "POST /v1/document/{id}/reject": {
                    Task task = find(documents, id);
                    Signer signer = actingSigner(task, account);
                    signer.state = task.state = task.documentState = "reject_sign";
                    signer.remark = params.get("remark");
                    signer.at = now();
                    return null;
                }
                case "GET /v1/document/{id}": {
                    Task task = find(documents, id);
                    List<Object> signUsers = new ArrayList<>();
                    for (Signer signer : task.signers) {
                        String[] known = accounts.values().stream().filter(each -> each[1].equals(signer.account)).findFirst().orElse(null);
                        signUsers.add(object("name", known == null ? null : known[2], "username", signer.account, "registered", known != null,
                            "document_state", signer.state, "signed_or_rejected_at", signer.at, "reject_remark", signer.remark));
                    }
                    Map<String, Object> document = document(task);
                    document.put("sign_users", signUsers);
                    return document;
                }
                case "GET /v1/document/signing": {
                    String sendedAt = params.getOrDefault("sendedAt", "");
                    long after = sendedAt.isEmpty() ? Long.MIN_VALUE : Long.parseLong(sendedAt);
                    int pageSize = Integer.parseInt(params.get("pageSize"));
                    check(pageSize >= 1, "pageSize");
                    List<Task> page = tasks.values().stream()
                        .filter(task -> task.state.equals("signing") && task.sendedAt > after
                            && task.signers.stream().anyMatch(signer -> signer.account.equals(account) && signer.state.equals("signing")))
                        .sorted(Comparator.comparing(task -> task.sendedAt)).limit(pageSize).collect(Collectors.toList());
                    return object("documents", page.stream().map(this::document).collect(Collectors.toList()),
                        "sended_at", page.isEmpty() ? null : page.get(page.size() - 1).sendedAt);
                }
                case "GET /v1/document/{id}/download": {
                    Task task = find(documents, id);
                    return new Upload(task.documentTitle, task.content);
                }
                case "POST /v1/attachment/task/{id}/": {
                    Task task = find(tasks, id);
                    Upload attachment = files.get("attachment");
                    check(attachment != null, "attachment");
                    attachment.id = nextId();
                    task.attachments.put(attachment.id, attachment);
                    return String.valueOf(attachment.id);
                }
                case "GET /v1/attachment/task/{id}/delete":
                    if (find(tasks, id).attachments.remove(Long.valueOf(params.get("attachmentId"))) == null) {
                        throw new Refused("not_found", "no such attachment of the task");
                    }
                    return null;
                case "GET /v1/attachment/document/{id}/download":
                    return tasks.values().stream().map(task -> task.attachments.get(id)).filter(Objects::nonNull).findFirst()
                        .orElseThrow(() -> new Refused("not_found", "no such attachment: " + id));
                default:
                    throw new Refused("not_found", "no such call: " + method + " " + path);
            }
        } catch (NumberFormatException | JSONException e) {
            throw new Refused("invalid_parameter", e.getMessage());
        }
    }

    /** Query parameters, then the text parts of a multipart body; file parts go to files. */
    private static void readParameters(HttpExchange exchange, Map<String, String> params, Map<String, Upload> files) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            return;
        }
        Map<String, List<FileItem>> parts = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return type;
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        for (Map.Entry<String, List<FileItem>> part : parts.entrySet()) {
            FileItem first = part.getValue().get(0);
            if (!first.isFormField()) {
                files.put(part.getKey(), new Upload(first.getName(), first.get()));
                continue;
            }
            List<String> values = new ArrayList<>();
            for (FileItem item : part.getValue()) {
                values.add(item.getString("UTF-8"));
            }
            // One part comes for each signer; together they are the JSON array that was signed.
            params.put(part.getKey(), part.getKey().equals("signUserAccounts") ? "[" + String.join(",", values) + "]" : values.get(0));
        }
    }

    /**
     * The method, Host and raw path on three lines, then every parameter but signature, sorted by
     * key, as key=value joined by &, the value URL-encoded with a space as %20; HMAC with the
     * algorithm that signatureMethod names and the caller's secret key, in Base64.
     */
    private static boolean signed(String head, Map<String, String> params, String secretKey) {
        StringBuilder text = new StringBuilder(head);
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("signature")) {
                text.append(param.getKey()).append('=').append(encode(param.getValue())).append('&');
            }
        }
        text.setLength(text.length() - 1);
        try {
            String algorithm = params.get("signatureMethod");
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] expected = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(params.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private Object newTask(Map<String, String> params, Upload file) {
        Task task = new Task();
        task.title = params.get("title");
        task.sequenceType = params.get("sequenceType");
        task.payType = params.get("payType");
        check(task.title != null && !task.title.isEmpty(), "title");
        check(Arrays.asList("unordered", "ordered").contains(task.sequenceType), "sequenceType");
        check(Arrays.asList("aa", "pay_all").contains(task.payType), "payType");
        JSONArray signers = JSON.parseArray(params.get("signUserAccounts"));
        check(signers != null && !signers.isEmpty(), "signUserAccounts");
        for (int i = 0; i < signers.size(); i++) {
            JSONObject signer = signers.getJSONObject(i);
            String account = signer.getString("account");
            check(Arrays.asList("personal", "company").contains(signer.getString("user_type")) && account != null && !account.isEmpty(),
                "signUserAccounts");
            task.signers.add(new Signer(account));
        }
        check(file != null, "file");
        task.endedAt = params.get("endedAt");
        task.remark = params.get("remark");
        task.id = nextId();
        task.documentId = nextId();
        task.documentTitle = file.name;
        task.content = file.content;
        task.state = "save";
        if ("true".equals(params.get("start"))) {
            task.state = "signing";
            task.sendedAt = now();
        }
        tasks.put(task.id, task);
        documents.put(task.documentId, task);
        return object("id", task.id, "title", task.title, "state", task.state, "documents", Arrays.asList(document(task)));
    }

    /**
     * The caller's entry among the signers, which must still be at signing in a task at signing;
     * in an ordered task every signer before it must have signed.
     */
    private static Signer actingSigner(Task task, String account) {
        state(task.state.equals("signing"));
        for (Signer signer : task.signers) {
            if (signer.account.equals(account) && signer.state.equals("signing")) {
                return signer;
            }
            state(task.sequenceType.equals("unordered") || signer.state.equals("signed"));
        }
        throw new Refused("invalid_state", "the caller has nothing to sign here");
    }

    private Map<String, Object> document(Task task) {
        return object("id", task.documentId, "task_id", task.id, "title", task.documentTitle, "task_state", task.state,
            "document_state", task.documentState);
    }

    private Upload template(Long id, String owner) {
        Upload template = find(templates, id);
        if (!template.owner.equals(owner)) {
            throw new Refused("not_found", "no such template: " + id);
        }
        return template;
    }

    private static <T> T find(Map<Long, T> map, Long id) {
        T found = map.get(id);
        if (found == null) {
            throw new Refused("not_found", "no such id: " + id);
        }
        return found;
    }

    private static void check(boolean valid, String param) {
        if (!valid) {
            throw new Refused("invalid_parameter", "invalid " + param);
        }
    }

    private static void state(boolean allowed) {
        if (!allowed) {
            throw new Refused("invalid_state", "the state does not allow this call");
        }
    }

    private long nextId() {
        return ++lastId;
    }

    /** Epoch milliseconds, distinct and rising. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An uploaded file: a template (with id and owner), an attachment (with id), or a document. */
    private static final class Upload {
        long id;
        String owner;
        final String name;
        final byte[] content;

        Upload(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    private static final class Signer {
        final String account;
        String state = "signing";
        Long at;
        String remark;

        Signer(String account) {
            this.account = account;
        }
    }

    /** A sign task with its one document. */
    private static final class Task {
        long id;
        String title;
        String sequenceType;
        String endedAt;
        String remark;
        String payType;
        String state;
        Long sendedAt;
        final List<Signer> signers = new ArrayList<>();
        long documentId;
        String documentTitle;
        String documentState = "signing";
        byte[] content;
        final Map<Long, Upload> attachments = new LinkedHashMap<>();
    }

    /** A call that the service refuses: answered as an error envelope. */
    private static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
