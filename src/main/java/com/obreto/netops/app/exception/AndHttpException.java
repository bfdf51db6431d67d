/*
 * Wraps a failure as a BaseException tagged with an ErrorInfo; the private constructor makes
 * newInstance the only way to create one.
 */
package com.obreto.netops.app.exception;

import com.obreto.netops.app.common.ErrorInfo;

public class AndHttpException extends BaseException{
	
	 private static final long serialVersionUID = 1L;

	private AndHttpException(ErrorInfo errorInfo,Exception ex){
		 super(errorInfo,ex);
	 }
	
	 public static  AndHttpException newInstance(ErrorInfo errorInfo,Exception ex) {
		 return new AndHttpException(errorInfo,ex);
	 }

}
