// Build step run by Maven at initialize (see pom.xml), before PrepareAndroid: rewrites AARs built on the old
// support library (android.support.*) to AndroidX in place with Google's Jetifier, as Gradle does with
// android.enableJetifier=true. Arguments: the AARs in target/aars to rewrite.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.file.*;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (String path : args) {
            File aar = new File(path), out = new File(path + ".jetified");
            processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
