package com.mivoria.api.response;

import com.mivoria.api.MivoriaResponse;

/**
 * Marker type for this call's response; it adds nothing to MivoriaResponse.
 */
public class PlatformInfoGetResponse extends MivoriaResponse{

}
