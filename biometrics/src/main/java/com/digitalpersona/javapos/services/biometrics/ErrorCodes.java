package com.digitalpersona.javapos.services.biometrics;

/** The purpose of this interface is to collect the "magic constants" used in the JNI layer.
 */
public interface ErrorCodes {
    /**
     * All codes are negative. The quality code sits far outside the small FT_ range.
     */
    int DPFP_ERR_FEATURES_QUALITY       = -100001;
    int FT_ERR_NO_INIT                  = -1;
    int FT_ERR_INVALID_PARAM			= -2;
    int FT_ERR_IO    					= -4;
    int FT_ERR_NO_MEMORY   				= -7;
    int FT_ERR_INTERNAL    		        = -8;
    int FT_ERR_UNKNOWN_DEVICE			= -10;
    int FT_ERR_INVALID_BUFFER			= -11;
    int FT_ERR_UNKNOWN_EXCEPTION  		= -33;
}
