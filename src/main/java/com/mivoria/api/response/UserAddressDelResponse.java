/*
 * Response type for this call; it only adds Serializable to MivoriaResponse.
 */
package com.mivoria.api.response;

import com.mivoria.api.MivoriaResponse;

import java.io.Serializable;

public class UserAddressDelResponse extends MivoriaResponse implements
        Serializable {

}
