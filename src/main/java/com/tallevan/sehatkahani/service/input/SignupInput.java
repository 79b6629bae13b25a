package com.tallevan.sehatkahani.service.input;

/**
 * Sign-up payload, sent through reflection on its private fields (and kept as JSON in the
 * preferences while the phone number is verified). A patient signs up with a company and an
 * employee id, a doctor with a PMDC license number.
 */
public class SignupInput {
    private String firstName;
    private String lastName;
    private String username;
    private String email;
    private String password;
    private String role;
    private String companyId;
    private String companyName;
    private String employeeId;
    private String pmdcLicense;
    private String phone;
    private String clientId;

    /**
     * Patient sign-up.
     */
    public SignupInput(String firstName, String lastName, String username, String email, String password,
                       String role, String companyId, String employeeId, String clientId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.email = email;
        this.password = password;
        this.role = role;
        this.companyId = companyId;
        this.employeeId = employeeId;
        this.clientId = clientId;
    }

    /**
     * Doctor sign-up.
     */
    public SignupInput(String firstName, String lastName, String username, String email, String password,
                       String role, String pmdcLicense, String clientId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.email = email;
        this.password = password;
        this.role = role;
        this.pmdcLicense = pmdcLicense;
        this.clientId = clientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getPmdcLicense() {
        return pmdcLicense;
    }

    public String getPhone() {
        return phone;
    }
}
