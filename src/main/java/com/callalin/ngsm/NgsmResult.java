package com.callalin.ngsm;

/*
 * 초기화, 실행 콜백에서 사용되는 리턴값 클래스
 */
public class NgsmResult
{
	/**
	 * 성공
	 */
    public static final int SUCCESS              = 0;
    /**
     * 잘못된 파라메터
     */
    public static final int INVALID_PARAMETER    = 1;
    /**
     * 초기화 미완료
     */
    public static final int INIT_NOT_FINISH      = 2;
	/**
	 * 응답메시지
	 */
	private String message = "Success";
	/**
	 * 응답
	 */
	private int response;

	/**
	 * Constructor for Success Response
	 * @param nResponse
	 */
	public NgsmResult(int nResponse)
	{
		// message keeps its default "Success" here, even for a non-zero code.
		response = nResponse;
	}

	/**
	 * Constructor for Fail Response
	 * @param nResponse
	 * @param strMessage
	 */
	public NgsmResult(int nResponse, String strMessage)
	{
		response = nResponse;
		// For SUCCESS the given text is ignored, so the message always stays "Success".
		if(this.SUCCESS != nResponse)
		{
			message = strMessage;
		}
	}

	/**
	 * getter(message)
	 * @return
	 */
	public String getMessage(){ return message; }
	/**
	 * getter(response)
	 * @return
	 */
	public int getResponse(){ return response;}
	/**
	 * check success
	 * @return
	 */
	public boolean isSuccess(){ return response == SUCCESS; }
}
