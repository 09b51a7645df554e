// Plain stand-in for the TopOn ad SDK: the error handed to the fail callbacks.
package unnamed;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the error as one line of text; it prints nothing.
     */
    public String printStackTrace() {
        return "code[ " + code + " ], desc[ " + desc + " ]";
    }
}
