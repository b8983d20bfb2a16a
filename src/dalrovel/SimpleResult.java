/*
 * Pass/fail outcome built only through the static factories; failures carry an error and a code,
 * while Success leaves both null.
 */
package dalrovel;

public class SimpleResult {
	
	public boolean didPass;
	public String error;
	public String code;
	
	public static SimpleResult Fail(String error) {
		// Code defaults to an empty string here, not null.
		return new SimpleResult(false, error, "");
	}
	
	public static SimpleResult Fail(String error, String code) {
		return new SimpleResult(false, error, code);
	}
	
	public static SimpleResult Success() {
		return new SimpleResult(true, null, null);
	}
	
	private SimpleResult(boolean didPass, String error, String code) {
		this.didPass = didPass;
		this.error = error;
		this.code = code;
	}

}
