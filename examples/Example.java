// Talks to a running stub server, whose address is the first argument.
import com.ralmeno.agent.mobile.*;
import java.net.URI;
import java.net.http.*;

/**
 * Drives one client against a stub server: prints build info, runtime status and two replies, then
 * PUTs text to the upload URL from a new session, completes that upload and prints the status and
 * draft of the voice record job made from it.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Client c = Mobile.new_(args[0], "sk", "bk", "demo", "{}");
        System.out.println(Mobile.buildInfo() + c.getRuntimeStatus());
        System.out.println(c.reply("t1", "hello", "local", "small") + c.replyStructured("t1", "hello", "local", "small"));
        // Splitting on double quotes puts the session ID at index 3 and the upload URL at index 7,
        // so this depends on the field order of the returned JSON.
        String[] session = c.createUploadSession("{}").split("\"");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(session[7]))
            .PUT(HttpRequest.BodyPublishers.ofString("a short voice note")).build(), HttpResponse.BodyHandlers.discarding());
        System.out.println(c.completeUpload(session[3]));
        String job = c.createVoiceRecordJob("{\"uploadID\":\"" + session[3] + "\"}").split("\"")[3];
        System.out.println(c.getVoiceRecordJob(job) + c.getVoiceRecordDraft(job));
    }
}
