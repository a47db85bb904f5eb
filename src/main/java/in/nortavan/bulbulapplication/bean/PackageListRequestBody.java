/*
 * Write-only request body: school code, count and class name go in through setters and are read
 * only by serializing the fields. count stays 0 if never set.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * The body of a package/list request.
 */
public class PackageListRequestBody {

    private String schoolCode;
    private int count;
    private String clazz;

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
}
