// Build step: rewrites the old support-library references in the AARs given as
// "in out" pairs to AndroidX with Google's jetifier (jetifier-processor, Maven Central).
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Set<FileMapping> files = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        String json = new String(Config.class.getResourceAsStream("/default.generated.config").readAllBytes(),
                StandardCharsets.UTF_8).replaceAll("(?m)^#.*$", "");
        // recyclerview-multiselect puts a ViewHolder subclass into RecyclerView's own package
        json = json.replaceFirst("\"types\": \\{", "\"types\": {\n\"android/support/v7/widget/RebindReportingHolder\":"
                + " \"androidx/recyclerview/widget/RebindReportingHolder\",");
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.parseFromString(json),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(files, true, false);
    }
}
