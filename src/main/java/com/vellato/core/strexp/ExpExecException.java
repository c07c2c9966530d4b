package com.vellato.core.strexp;

/**
 * This exception class is used for the execution of the expression.<br>
 * There are 5 types of error, <code>TYPE_INVALID_COMMAND</code> means cannot find a proper executor
 * which can interpret the command; <code>TYPE_PARAM_NUM_ERROR</code> means that the number of parameters
 * of the command is not consistent with the definition of the command; <code>TYPE_INVALID_PARAM</code>
 * means that the parameter of the command cannot be resolved; <code>TYPE_INVALID_RESULT</code> means
 * that the result of subexpression of the command is invalid; <code>TYPE_OTHER</code> means that the
 * error is not belong to all above situations.
 */
public class ExpExecException extends Exception
{
	/**
	 * The constructor passes no message or cause to Exception, so getMessage and getCause return
	 * null. The details live only in the public fields.
	 */
	static final long serialVersionUID = 0L;
    public static final int TYPE_INVALID_COMMAND  = 1;
    public static final int TYPE_PARAM_NUM_ERROR  = 2;
    public static final int TYPE_INVALID_PARAM    = 3;
    public static final int TYPE_INVALID_RESULT   = 4;
    public static final int TYPE_OTHER            = 5;

    /**
     * The error type.<br>
     * <code>TYPE_INVALID_COMMAND</code>: the command cannot find proper executor;<br>
     * <code>TYPE_PARAM_NUM_ERROR</code>: the number of parameters of the command is not
     * consistent with the definition of the command;<br>
     * <code>TYPE_INVALID_PARAM</code>: the parameter of the command cannot be resolved;<br>
     * <code>TYPE_INVALID_RESULT</code>: the result of subexpression of the command is invalid;<br>
     * <code>TYPE_OTHER</code>: the error is not belong to all above situations.<br>
     */
    public int    m_iType;
    /**
     * Name of the command that failed.
     */
    public String m_strCmd;
    /**
     * Underlying exception, as supplied by the thrower.
     */
    public Exception m_e;
    /**
     * Position in the expression where the failure occurred.
     */
    public int m_iPosi;

    public ExpExecException(int type, String cmd, Exception e, int posi)
    {
        m_iType = type;
        m_strCmd = cmd;
        m_e = e;
        m_iPosi = posi;
    }
}
