/*
 * Plain holder of one reading-progress record: who read (userId, userType, loginUserId), which
 * item (bookId, bookType), when (createdAt, as text) and how far. Callers fill it through the
 * setters and read it back through the getters, and nothing is checked or derived.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * How much of an item a user has read, in percent (0 when never read).
 */
public class BooksReadPercentage {

    private String userId;
    private String userType;
    /**
     * loginUserId is kept apart from userId, and nothing here ties the two together.
     */
    private String loginUserId;
    private String bookId;
    private String bookType;
    private String createdAt;
    /**
     * A plain int, so no range is enforced and values outside 0 to 100 pass through as given.
     */
    private int percentage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    @Override
    public String toString() {
        // Prints only the item, its type, the reader and the percentage. Two records that differ
        // only in userType, loginUserId or createdAt print alike.
        return "BooksReadPercentage{bookId=" + bookId + ", bookType=" + bookType + ", userId=" + userId
                + ", percentage=" + percentage + "}";
    }
}
