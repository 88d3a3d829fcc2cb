package M0;

/** Stand-in for the colour-picker library's entry point under a shortened name: d() starts a request. */
public class k_2 {

    public static j_2 d() {
        return new j_2();
    }
}
