/*
 * Command-line helper that prints a fresh timestamp, then the signature built from four required
 * arguments and an optional payload.
 */
import com.solmeren.kgl.openapi.service.signature.ApiSignature;

public class Sign {

    public static void main(String[] args) {
        String timestamp = ApiSignature.gmt8Now();
        String payload = args.length > 4 ? args[4] : null;
        System.out.println(timestamp);
        System.out.println(ApiSignature.createSignature(args[0], args[1], args[2], args[3], timestamp, payload));
    }

}
