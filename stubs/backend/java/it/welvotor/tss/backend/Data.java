// Stand-in for the app's backend (REST API and web portal), which can't be had here: the state it works on.
package it.welvotor.tss.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's whole state as a plain object tree: loaded from the data file with Gson, then changed by
 * the requests. Tests read it to see what reached the server. Dates in the file are
 * "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC); an item may give "hoursAgo" instead, counted from the server's start.
 */
public class Data {

    // configuration
    public int tokenLifetimeSec = 86400;
    public double localizedRadiusKm = 1000;
    public Config settings = new Config();
    public List<Company> companies = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Policy> policies = new ArrayList<>();

    // content
    public List<Item> alerts = new ArrayList<>();
    public List<Item> news = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<UserStatus> userStatuses = new ArrayList<>();
    public List<SupportRequest> supportRequests = new ArrayList<>();

    // what the clients sent
    public long lastId = 1000;
    public List<Token> tokens = new ArrayList<>();
    public Map<String, Device> devices = new LinkedHashMap<>();
    public List<Tracking> trackings = new ArrayList<>();
    public List<Travel> travels = new ArrayList<>();
    public List<StatusReply> userStatusReplies = new ArrayList<>();
    /** Portal: the login form tokens handed out and not yet used. */
    public Set<String> formTokens = new LinkedHashSet<>();
    /** Portal: session cookie value to the user's e-mail. */
    public Map<String, String> webSessions = new LinkedHashMap<>();

    public static class Config {
        public int statusIntervalSec = 60;
        public int trakingIntervalSec = 300;
        public int pointsIntervalSec = 30;
        public int accuracyFilter = 50;
        public int logLevel = 0;
        public String supportPhoneNumber;
        public String envDesc;
        public String resetPasswordUrl;
        public List<String> languages = new ArrayList<>();
    }

    public static class Company {
        public String name;
        /** Base64 image, optional. */
        public String logo;
    }

    public static class User {
        public String email;
        public String password;
        public String name;
        public String surname;
        public String company;
        public String phone;
        public String travelerCode;
        public String language;
        public List<String> roles = new ArrayList<>();
        public List<String> claims = new ArrayList<>();
        /** Ids of the policy consents the user agreed to. */
        public Set<Long> agreedConsents = new LinkedHashSet<>();
    }

    public static class Policy {
        public String title;
        public String description;
        public List<Consent> consents = new ArrayList<>();
    }

    public static class Consent {
        public long id;
        public boolean requireAgree;
        public String declarationDescription;
    }

    /** An alert or a news item. */
    public static class Item {
        public long id;
        public int category;
        public String title;
        public String desc;
        public String content;
        public String link;
        public String country;
        public String code;
        public Date date;
        public Double hoursAgo;
        /** Where it happened; items without a position pass the localized filter. */
        public Double latitude;
        public Double longitude;
        public boolean checkStatus;
    }

    public static class Country {
        public int id;
        /** 0 (not rated) to 4 (extreme). */
        public int rating;
        public Date updateDate;
        public boolean deleted;
        public String fileName;
        /** The report, a PDF in Base64. */
        public String pdf;
        /** Language code to the country's name in it. */
        public Map<String, String> names = new LinkedHashMap<>();
    }

    public static class Course {
        public int id;
        public String name;
    }

    /** A status check for a user ("are you all right?"), answered OK or KO. */
    public static class UserStatus {
        public long id;
        public String user;
        public int category;
        public String title;
        public String desc;
        public String country;
        public String code;
        public boolean checkStatus = true;
        public Date date;
        public Double hoursAgo;
    }

    public static class SupportRequest {
        public int id;
        /** The e-mail of the user who made it. */
        public String user;
        public String deviceId;
        public String countryCode;
        public String description;
        public int category;
        public Date date;
        public Double hoursAgo;
        public Date resolutionDate;
        public Double resolvedHoursAgo;
    }

    public static class Token {
        public String accessToken;
        /** Null once used. */
        public String refreshToken;
        public String user;
        public Date issued;
        public Date expires;
    }

    public static class Device {
        public String deviceId;
        public String user;
        /** The last DeviceInfo body, as sent. */
        public JsonObject info;
        /** The last LastState body, as sent. */
        public JsonObject lastState;
        public Boolean stateLoc;
        /** Settings changed since the device last got them: the next reply that can carry them does. */
        public boolean settingsPending;
        public Set<Long> readAlerts = new LinkedHashSet<>();
        public Set<Long> readNews = new LinkedHashSet<>();
        public Set<Long> readRequests = new LinkedHashSet<>();
        public Set<Long> toldAlerts = new LinkedHashSet<>();
        public Set<Long> toldRequests = new LinkedHashSet<>();
        public Set<Long> toldStatuses = new LinkedHashSet<>();
    }

    public static class Tracking {
        public int id;
        public String deviceId;
        public String user;
        /** The Start and Stop bodies and every Update segment, as sent. */
        public JsonObject start;
        public JsonObject stop;
        public List<JsonObject> segments = new ArrayList<>();
    }

    public static class Travel {
        public int id;
        public String deviceId;
        public String user;
        public List<TravelItem> items = new ArrayList<>();
    }

    public static class TravelItem {
        public Date date;
        /** 0 started, 1 checked in, 2 landed, 3 arrived, 4 cancelled. */
        public int travelStep;
        public Double latitude;
        public Double longitude;
    }

    public static class StatusReply {
        public long userStatusId;
        public String status;
        public String deviceId;
        public String user;
        public Date timeStamp;
    }
}
