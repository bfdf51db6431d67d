/*
 * Wraps a failure as a BaseException tagged with an ErrorInfo; the private constructor makes
 * newInstance the only way to create one.
 */
package com.obreto.netops.app.exception;

import com.obreto.netops.app.common.ErrorInfo;

public class AndNetException extends BaseException{
	
	 private static final long serialVersionUID = 1L;
	 private AndNetException(ErrorInfo errorInfo,Exception ex){
		 super(errorInfo,ex);
	 }
	
	 public static  AndNetException newInstance(ErrorInfo errorInfo,Exception ex) {
		 return new AndNetException(errorInfo,ex);
	 }

}
