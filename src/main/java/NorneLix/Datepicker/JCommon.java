package NorneLix.Datepicker;

import android.content.Context;
import android.graphics.Typeface;

public class JCommon {
	
	
	private final static String FONT_FAMILYNAME = "BYEKAN.TTF";

	/**
	 * Must be set before the no-argument GetFontFamily is called, or that call returns null.
	 */
	public static Context MContext;
	
	/**
	 * Loaded once and shared by both overloads.
	 */
	private static Typeface _BaseFontFamily; 
	
	/**
	 * get font family of android 
	 * !!! before use this function check<br>
	 * <b>MContext</b> is not <i>NULL</i>
	 * 
	 * @see {@link JCommon#MContext}
	 * @return application basic font family
	 * **/
	public static Typeface GetFontFamily(){
		if(_BaseFontFamily ==  null && MContext != null){

			_BaseFontFamily = Typeface.createFromAsset(MContext.getAssets(),FONT_FAMILYNAME);						
		}
		return _BaseFontFamily; 
		
	}
	

	public static Typeface GetFontFamily(Context pContext){
		Typeface baseFontFamily = null; 
		// Unlike the no-argument overload, load failures are swallowed here. The result is null
		// and the next call tries to load again.
		try{

		if(_BaseFontFamily ==  null && pContext != null){
			_BaseFontFamily = Typeface.createFromAsset(pContext.getAssets(),FONT_FAMILYNAME );			
		}
		baseFontFamily = _BaseFontFamily;
		}catch (Exception e) {
		}
	    
		return baseFontFamily; 
	}

}
