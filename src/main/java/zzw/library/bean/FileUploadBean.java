/*
 * Returned unwrapped by BpService.fileUpload, so success is read from its own code field;
 * BaseMvpPresenter.check accepts only the wrapper types.
 */
package zzw.library.bean;

/**
 * 文件上传结果, data.fileName 为服务器上的文件路径
 */
public class FileUploadBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String fileName;

        public String getFileName() { return fileName; }
    }
}
