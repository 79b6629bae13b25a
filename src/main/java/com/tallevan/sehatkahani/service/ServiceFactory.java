/*
 * Extends ServiceRegistry with the app's ServiceProtocol and exposes one typed getter for each
 * service interface. Each getter hands its interface's class to the inherited loadService. The
 * protocol reads the base URL and the authorization value on each of its calls rather than storing
 * them. As a result, a changed system property or a new session's credentials are seen without
 * building a new factory.
 */
package com.tallevan.sehatkahani.service;

import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.service.interfaces.AuthService;
import com.tallevan.sehatkahani.service.interfaces.CaseService;
import com.tallevan.sehatkahani.service.interfaces.ChatService;
import com.tallevan.sehatkahani.service.interfaces.CompanyService;
import com.tallevan.sehatkahani.service.interfaces.ConsultationService;
import com.tallevan.sehatkahani.service.interfaces.DoctorService;
import com.tallevan.sehatkahani.service.interfaces.ForumService;
import com.tallevan.sehatkahani.service.interfaces.LifestyleMedicationService;
import com.tallevan.sehatkahani.service.interfaces.LookupService;
import com.tallevan.sehatkahani.service.interfaces.NotificationService;
import com.tallevan.sehatkahani.service.interfaces.PastAppointmentService;
import com.tallevan.sehatkahani.service.interfaces.PatientMedicalHistoryService;
import com.tallevan.sehatkahani.service.interfaces.PatientPastHistoryService;
import com.tallevan.sehatkahani.service.interfaces.PrescriptionService;
import com.tallevan.sehatkahani.service.interfaces.ProfileService;
import com.tallevan.sehatkahani.service.interfaces.ScheduleService;
import com.tallevan.sehatkahani.service.interfaces.TimeSlotsService;

import app.network.ServiceProtocol;
import app.network.ServiceRegistry;

/**
 * The app's REST services. The base URL is the setting R.string.api_base_url; the system property
 * sehatkahani.api.url, where set, takes its place (the tests point it at their backend).
 */
public class ServiceFactory extends ServiceRegistry {

    /**
     * This property is checked before the string resource, and any non-null value wins, including
     * an empty one.
     */
    public static final String API_URL_PROPERTY = "sehatkahani.api.url";

    /**
     * Each call returns a new anonymous protocol. Neither of its methods keeps state, so separate
     * instances give the same answers at the same moment.
     */
    @Override
    protected ServiceProtocol getServiceProtocol() {
        return new ServiceProtocol() {
            @Override
            public String getAPIUrl() {
                // The property is looked up on every call, so setting or clearing it at runtime
                // changes the URL given to any later caller.
                String url = System.getProperty(API_URL_PROPERTY);
                // The string resource is only the fallback when the property is unset. The
                // application singleton must exist by the time the URL is asked for, or this call
                // fails.
                return url != null ? url : SehatKahaniApplication.getInstance().getString(R.string.api_base_url);
            }

            @Override
            protected String getAuthorization() {
                // The value is read from SessionPreferences on every call, so a sign-in or
                // sign-out shows in the next value asked for, with no need to recreate the
                // protocol.
                return SessionPreferences.getInstance().getAuthorization();
            }
        };
    }

    /**
     * Like each getter below, this one has no logic of its own. Whether a repeated call returns
     * the same proxy is decided by loadService in ServiceRegistry.
     */
    public AuthService getAuthService() {
        return loadService(AuthService.class);
    }

    public CaseService getCaseService() {
        return loadService(CaseService.class);
    }

    public ChatService getChatService() {
        return loadService(ChatService.class);
    }

    public CompanyService getCompanyService() {
        return loadService(CompanyService.class);
    }

    public ConsultationService getConsultationService() {
        return loadService(ConsultationService.class);
    }

    public DoctorService getDoctorService() {
        return loadService(DoctorService.class);
    }

    public ForumService getForumService() {
        return loadService(ForumService.class);
    }

    public LifestyleMedicationService getLifestyleMedicationService() {
        return loadService(LifestyleMedicationService.class);
    }

    public LookupService getLookupService() {
        return loadService(LookupService.class);
    }

    public NotificationService getNotificationService() {
        return loadService(NotificationService.class);
    }

    public PastAppointmentService getPastAppointmentService() {
        return loadService(PastAppointmentService.class);
    }

    public PatientMedicalHistoryService getPatientMedicalHistoryService() {
        return loadService(PatientMedicalHistoryService.class);
    }

    public PatientPastHistoryService getPatientPastHistoryService() {
        return loadService(PatientPastHistoryService.class);
    }

    public PrescriptionService getPrescriptionService() {
        return loadService(PrescriptionService.class);
    }

    public ProfileService getProfileService() {
        return loadService(ProfileService.class);
    }

    public ScheduleService getScheduleService() {
        return loadService(ScheduleService.class);
    }

    public TimeSlotsService getTimeSlotsService() {
        return loadService(TimeSlotsService.class);
    }
}
