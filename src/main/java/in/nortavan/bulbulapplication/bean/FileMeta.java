package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.bean.CommonsEntity;

import java.io.Serializable;

/**
 * A downloaded video file: the id of its item and the path on the device. Stored in the table FileMeta.
 */
@Entity(name = "FileMeta")
public class FileMeta extends CommonsEntity implements Serializable {

    private String fileId;
    private String filePath;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
