/*
 * Plain holder for the ids that tie a case to its patient, doctor, appointment and consultation.
 * Its constructors take progressively fuller sets of ids, and each field has a getter and a
 * setter.
 */
package com.tallevan.sehatkahani.entities.responses;

public class CreateCaseModel  {
    public String  patientId;
    public String  doctorId;
    public String  appointmentId;
    public String  consultationId;
    public String  caseId;

    /**
     * Assigns only patientId; every other id stays null.
     */
    public CreateCaseModel(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Leaves caseId null; consultationId comes before appointmentId in the argument list, so
     * callers must pass them in that order.
     */
    public CreateCaseModel(String patientId, String doctorId, String consultationId, String appointmentId) {
        this.patientId = patientId;
        this.doctorId = doctorId;
        this.consultationId = consultationId;
        this.appointmentId = appointmentId;
    }

    /**
     * Argument order is patientId, doctorId, consultationId, caseId, appointmentId, which differs
     * from the field order; new CreateCaseModel(p, d, c, k, a) stores a in appointmentId and k in
     * caseId.
     */
    public CreateCaseModel(String patientId, String doctorId, String consultationId, String caseId, String appointmentId) {
        this.patientId = patientId;
        this.doctorId = doctorId;
        this.appointmentId = appointmentId;
        this.consultationId = consultationId;
        this.caseId = caseId;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
