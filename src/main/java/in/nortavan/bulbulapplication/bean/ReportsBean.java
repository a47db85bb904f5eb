/*
 * Plain record of one usage-report row. It identifies the kid, the parent user and their contact
 * details, the school branch and the item, plus when the row was created and how long was spent.
 * Every setter stores its value as given; nothing is parsed, checked or derived inside the class.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * Time a kid spent on one item (timeSpent in milliseconds as text), kept for the reports.
 */
public class ReportsBean {

    private String reportId;
    private String kidId;
    private String kidName;
    /**
     * kidClass holds the class as text while schoolClassId holds an id. Both are kept, and nothing
     * here ties one to the other.
     */
    private String kidClass;
    private String schoolClassId;
    private String userId;
    private String userName;
    private String email;
    private String phoneNo;
    /**
     * Creation time is held as text here and as a long in createdMillis. Neither is derived from
     * the other, so each must be set on its own.
     */
    private String createdAt;
    /**
     * Milliseconds as text, so adding times needs parsing: "90000" plus "30000" gives 120000 ms,
     * two minutes. Text that is not a number fails only when parsed, not when set.
     */
    private String timeSpent;
    private String bookName;
    private String bookId;
    /**
     * Free text; this class keeps no fixed set of item kinds.
     */
    private String bookType;
    private String schoolCode;
    private String branchId;
    private String branchCode;
    /**
     * Text with no fixed set of values in this class.
     */
    private String dbSync;
    /**
     * A plain long that reads 0 until setCreatedMillis is called.
     */
    private long createdMillis;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getKidClass() {
        return kidClass;
    }

    public void setKidClass(String kidClass) {
        this.kidClass = kidClass;
    }

    public String getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(String schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getDbSync() {
        return dbSync;
    }

    public void setDbSync(String dbSync) {
        this.dbSync = dbSync;
    }

    public long getCreatedMillis() {
        return createdMillis;
    }

    public void setCreatedMillis(long createdMillis) {
        this.createdMillis = createdMillis;
    }
}
