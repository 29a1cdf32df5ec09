/*
 * Gathers shared string constants: a version tag, the portal base address and endpoint URLs under
 * it, multipart framing pieces, and one key name.
 */
package brivivel.cn.com.woschool.constants;

public class Const {

	public static final String VERSION = "6";
	
	
	public static final String baseurl = "http://portal.example/wocampus/";
	
	public static final String loginurl = "http://portal.example/wocampus/index.php?app=w3g&mod=Weiba&act=toutiao#finish";

	public static final String fleamark_product_declear = "http://portal.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage";
	
	/**
	 * CRLF, two hyphens and a boundary token are the separators that frame the parts of a
	 * multipart/form-data body.
	 */
	public static final String LINE_END = "\r\n";
	public static final String TWO_HYPHENS = "--";
	public static final String BOUNDARY = "*Z*T*Z*T*Z*T*Z*Z*";

	public static final String ASSOCATION_LOGO = "http://portal.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage";

	// 更新apk路径
	public static final String UPDATE_APK = "http://portal.example/wocampus/index.php?app=w3g&mod=Update&act=update_android";
	
	//上传头像时比较MD5
	public static final String FACE_MD5 ="face_md5";
	
	//违规举报
	public static final String REPORT_ILLAGEL = "http://portal.example/wocampus/index.php?app=w3g&mod=weiba&act=jubao";
	
}
