/*
 * Holds six account fields, all as strings, set once in the constructor and read back unchanged
 * through getters; with no setters, a received profile stays fixed.
 */
package vn.jalvania.sdk.auth.entities.response;

/**
 * The signed-in account as the sign-in server describes it.
 */
public class UserInfo {
    private final String userId;
    private final String username;
    private final String fullName;
    private final String email;
    private final String phone;
    /**
     * Kept as text rather than a date, and nothing here checks its form; the controller test reads
     * it back as "1990-1-1".
     */
    private final String birthday;

    public UserInfo(String userId, String username, String fullName, String email, String phone, String birthday) {
        this.userId = userId;
        this.username = username;
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.birthday = birthday;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthday() {
        return birthday;
    }
}
