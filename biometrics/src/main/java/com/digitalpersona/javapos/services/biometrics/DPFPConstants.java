/*
 * Gathers the integer codes the biometrics service shares: reader error codes, DPFP error codes,
 * device and result event ids, enrollment and verification purposes, false-accept thresholds and
 * feature-type selectors. Other classes read the static final fields directly. The single method
 * turns a few of the DPFP error codes into readable text.
 */
package com.digitalpersona.javapos.services.biometrics;

public class DPFPConstants {

	/**
	 * The URU_E_ codes, and DPFJ_E_ENROLLMENT_INVALID_SET after them, share the upper half 0x05BA,
	 * and only the low 16 bits tell them apart.
	 */
	public final static int URU_E_NOT_IMPLEMENTED                       = 0x05BA000A;
	public final static int URU_E_FAILURE                               = 0x05BA000B;
	public final static int URU_E_NO_DATA                               = 0x05BA000C;
	public final static int URU_E_MORE_DATA                             = 0x05BA000D;
	public final static int URU_E_INVALID_PARAMETER                     = 0x05BA0014;
	public final static int URU_E_INVALID_DEVICE                        = 0x05BA0015;
	public final static int URU_E_DEVICE_BUSY                           = 0x05BA001E;
	public final static int URU_E_DEVICE_FAILURE                        = 0x05BA001F;
	public final static int URU_E_INVALID_FID                           = 0x05BA0065;
	public final static int URU_E_TOO_SMALL_AREA                        = 0x05BA0066;
	public final static int URU_E_INVALID_FMD                           = 0x05BA00C9;
	public final static int URU_E_ENROLLMENT_IN_PROGRESS                = 0x05BA012D;
	public final static int URU_E_ENROLLMENT_NOT_STARTED                = 0x05BA012E;
	public final static int URU_E_ENROLLMENT_NOT_READY                  = 0x05BA012F;
	public final static int DPFJ_E_ENROLLMENT_INVALID_SET               = 0x05BA0130;

	// common event ids
	public final static int DP_EVENT_SAMPLE_QUALITY       				= 4;
	public final static int DP_EVENT_IMAGE_READY          				= 7;
	/**
	 * This has the same value, 10, as DP_EVENT_STOPPED below, so one switch can't use both as case
	 * labels.
	 */
	public final static int DP_EVENT_CAPTURE_STOPPED                    = 10;
	public final static int DP_EVENT_FINGER_TOUCHED						= 5;
	public final static int DP_EVENT_FINGER_GONE						= 6;
	public final static int DP_EVENT_DISCONNECT							= 2;
	public final static int DP_EVENT_RECONNECT							= 3;

	/**
	 * These values sit above the 0~99 event and 100~999 sub-event ranges noted below, so they
	 * can't collide with those ids.
	 */
	public final static int DP_EVENT_BAD_QUALITY						= 1001;
	public final static int DP_EVENT_ENROLL_FAIL						= 1002;
	public final static int DP_EVENT_ERROR_OCCURRED                     = 1003;
	/*===========================================*
	 * Constants                                 *
	 *===========================================*/
	protected static final int HEADER_LEN       = 45;
	protected static final int HEADER_LEN_OLD   = 10;

	// BioAPI purpose
	public final static int BioAPI_PURPOSE_VERIFY      				= 1;
	public final static int BioAPI_PURPOSE_ENROLL      				= 3;

	// Dp BklProbability
	/* DP class */
	public final static int PROBABILITY_ONE             			= 0x7FFFFFFF;
	/**
	 * Each threshold is a fraction of PROBABILITY_ONE (2147483647), using integer division: high
	 * gives 2147, medium 214748 and low 2147483.
	 */
	public final static int HIGH_SECURITY_FAR           			= PROBABILITY_ONE / 1000000;
	public final static int MEDIUM_SECURITY_FAR         			= PROBABILITY_ONE / 10000;
	public final static int LOW_SECURITY_FAR            			= PROBABILITY_ONE / 1000;

	// Dp error
	public final static int DPFP_ERROR_BASE								= 0x00200000;
	/**
	 * The DPFP codes are offsets from DPFP_ERROR_BASE; for example, DPFP_EDRV_NO_LIBRARY is
	 * 0x00200000 + 0x0A = 0x0020000A.
	 */
	public final static int DPFP_EUNKNOWN                               = (DPFP_ERROR_BASE + 0x0001);
	public final static int DPFP_EDRV_NO_LIBRARY						= (DPFP_ERROR_BASE + 0x000A);
	public final static int DPFP_EDRV_NO_INTERFACE						= (DPFP_ERROR_BASE + 0x000B);
	public final static int DPFP_ELIB_NOT_INITIALIZED					= (DPFP_ERROR_BASE + 0x0014);
	public final static int DPFP_EDEVMGR_CANNOT_OPEN					= (DPFP_ERROR_BASE + 0x0032);
	public final static int DPFP_EDEV_INVALID_ID						= (DPFP_ERROR_BASE + 0x0034);
	public final static int DPFP_EDEV_SUBSCRIBED_ID						= (DPFP_ERROR_BASE + 0x003C);
	public final static int DPFP_EDEV_NOT_SUBSCRIBED_ID					= (DPFP_ERROR_BASE + 0x003D);

	// event id  0~99
	public final static int DP_EVENT_COMPLETED							= 0;
	public final static int DP_EVENT_STOPPED							= 10;
	public final static int DP_EVENT_ENROLL								= 11;
	public final static int DP_EVENT_VERIFY								= 12;

	// sub event id    100~999
	public final static int DP_EVENT_VERIFY_SUCCESS						= 302;
	public final static int DP_EVENT_VERIFY_UNSUCCESS					= 301;

	public final static int DP_EVENT_IDENTIFY_SUCCESS					= 202;
	public final static int DP_EVENT_IDENTIFY_UNSUCCESS					= 201;

	public final static int DP_EVENT_BEGINVERIFY_CANCELD				= 101;
	public final static int DP_EVENT_BEGINVERIFY_SUCCESS				= 102;

	public final static int DP_CLIENT_PRIORITY_NORMAL					= 0x00000000;

	public final static int FT_PRE_REG_FTR								= 0;
	public final static int FT_REG_FTR									= 1;
	public final static int FT_VER_FTR									= 2;

	public final static int FT_DEFAULT_REG								= 0;

	/**
	 * Unlike the other DPFP_ codes, this one is not offset from DPFP_ERROR_BASE.
	 */
	public final static int DPFP_EDEV_TIMEOUT                           =0x0000006E;

	/**
	 * Has text for only four codes. Every other value, including DPFP_ELIB_NOT_INITIALIZED, the
	 * other DPFP_EDEV_ codes and all the URU_E_ codes, falls to the default text. The result is
	 * never null.
	 */
	static public String getErrorConstantDescription(int errorValue)
		{
		String szRetVal;
		switch (errorValue)
		{
		case DPFP_EUNKNOWN:
			szRetVal = "An unexpected error occured";
			break;
		case DPFP_EDRV_NO_LIBRARY:
			szRetVal = "The user mode library cannot be found";
			break;
		case DPFP_EDRV_NO_INTERFACE:
			szRetVal = "The driver library did not export the expected interface";
			break;
		case DPFP_EDEVMGR_CANNOT_OPEN:
			szRetVal = "An error occured when opening the driver library";
			break;

		default:
			szRetVal = "An unknown error occured";
			break;
		}
		return szRetVal;
		}
}
