package symetor;

public class GlobalConst {
	// server ring ids start here; a lower id is a local ring
	public static final int MINVALID_ID = 1;
}
