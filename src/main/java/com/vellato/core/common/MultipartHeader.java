package com.vellato.core.common;

/**
 * 上传文件的文件HTTP头对象
 */
public class MultipartHeader {
    /**
     * 读取HTTP头的缓冲区
     */
    protected static byte[] m_baBuffer = new byte[2048];
    /**
     * 是否文件参数
     */
    protected boolean m_bIsFile = false;
    /**
     * 参数名称
     */
    protected String m_strParamName = "";
    /**
     * 文件名称
     */
    protected String m_strFileName = "";
    /**
     * 参数内容类型
     */
    protected String m_strContentType = "";

    /**
     * 取得该参数是否上传的文件
     * @return true  是上传的文件
     *         false 不是上传的文件
     */
    public boolean isFile() {
        // Fields start as "" rather than null, so the getters return "" until set.
        return m_bIsFile;
    }
    /**
     * 取得上传参数的名称
     * @return 上传参数名称
     */
    public String getParamName() {
        return m_strParamName;
    }
    /**
     * 取得上传文件的名称
     * @return 上传文件名称
     */
    public String getFileName() {
        return m_strFileName;
    }
    /**
     * 取得上传内容的类型
     * @return 上传内容类型
     */
    public String getContentType() {
        return m_strContentType;
    }
    /**
     * 设置该参数是否上传的文件
     * @param bIsFile 是否上传的文件
     */
    public void setIsFile(boolean bIsFile) {
        m_bIsFile = bIsFile;
    }
    /**
     * 设置上传参数的名称
     * @param strParamName 上传参数名称
     */
    public void setParamName(String strParamName) {
        m_strParamName = strParamName;
    }
    /**
     * 设置上传文件的名称
     * @param strFileName 上传文件名称
     */
    public void setFileName(String strFileName) {
        m_strFileName = strFileName;
    }
    /**
     * 设置上传内容的类型
     * @param strContentType 上传内容类型
     */
    public void setContentType(String strContentType) {
        m_strContentType = strContentType;
    }
}
