/*
 * Builds an API exception from an error code string, mapped to an ErrorInfo constant with a
 * fallback code.
 */
package com.obreto.netops.app.exception;

import com.obreto.netops.app.common.ErrorInfo;

public class AndApiException extends BaseException{
	 private static final long serialVersionUID = 1L;
	
	private AndApiException(ErrorInfo codeEnum,Exception ex){
		super(codeEnum,ex.getStackTrace());
	}
	
	 public static AndApiException newInstance(String errorCode,Exception ex,ErrorInfo nullCode) {
		 ErrorInfo code = null;
		 try{
			 	// An unknown name, or a null errorCode, throws here and is swallowed, leaving code
			 	// null so nullCode is used.
			 	code = ErrorInfo.valueOf(errorCode.trim());
		 }catch(Exception e){
			 
		 }
		 if(code==null || "".equals(code)|| "null".equals(""+code)){
			 code = nullCode;
		 }
		 return new AndApiException(code,ex);
	 	}
}
