/*
 * Unchecked exception carrying a message and, optionally, the underlying cause of a failure.
 */
package com.torneno.aws4auth.exception;

public class AWSSigV4Exception extends RuntimeException {
   
   public AWSSigV4Exception(String message,Throwable cause){
	   super(message, cause);
   }
   
   public AWSSigV4Exception(String message) {
     super(message);
   } 
}
