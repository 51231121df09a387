/*
 * Stand-in for the native library 3cid-sdk and its sign-in server, neither of which can be had.
 * It is not the real library: it keeps accounts, codes and tokens in memory for the life of the
 * process and computes every answer from its input, in the JSON shapes that the SDK's callers parse
 * (success, statusCode, errorCode, error, data; data is a JSON string that the callers parse again).
 * A verification code is "sent" by appending "contact code" as a line to the file named by the
 * environment variable JALVANIA_OTP_FILE, or to stderr.
 * Only the native methods that the Java code calls are here; each reads its arguments in the order
 * its caller passes them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define TOKEN_LIFETIME_S 3600
#define CODE_LIFETIME_S 300
#define RESEND_WAIT_S 60
#define MAX_CODES_PER_CONTACT 5
#define MAX_WRONG_CODES 5

typedef struct {
    char *id, *username, *full_name, *email, *phone, *birthday, *password, *device;
} account;

typedef struct {
    char *contact, *code;
    int purpose; /* PURPOSE_REGISTER or PURPOSE_RESET */
    int wrong;
    int used;
    time_t sent;
} otp_code;

typedef struct {
    char *value;
    int account;
    int kind; /* TOKEN_ACCESS, TOKEN_REFRESH or TOKEN_RESET */
    int used;
} token;

enum { PURPOSE_REGISTER, PURPOSE_RESET };
enum { TOKEN_ACCESS, TOKEN_REFRESH, TOKEN_RESET };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static account *accounts;
static int account_count;
static otp_code *codes;
static int code_count;
static token *tokens;
static int token_count;

/* ---------- text ---------- */

typedef struct {
    char *s;
    size_t len, cap;
} buf;

static void put(buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

static void putf(buf *b, const char *fmt, ...) {
    char tmp[256];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    put(b, tmp, (size_t) n < sizeof tmp ? (size_t) n : sizeof tmp - 1);
}

/* Appends s as a quoted JSON string. */
static void put_json_string(buf *b, const char *s) {
    puts_(b, "\"");
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            char e[2] = {'\\', (char) c};
            put(b, e, 2);
        } else if (c < 0x20) {
            putf(b, "\\u%04x", c);
        } else {
            put(b, (const char *) &c, 1);
        }
    }
    puts_(b, "\"");
}

/* Appends "key":"value" with a leading comma unless first. */
static void put_field(buf *b, const char *key, const char *value, int first) {
    if (!first) puts_(b, ",");
    put_json_string(b, key);
    puts_(b, ":");
    put_json_string(b, value ? value : "");
}

static char *dup_(const char *s) { return strdup(s ? s : ""); }

static int is_digits(const char *s, size_t n) {
    if (strlen(s) != n) return 0;
    for (size_t i = 0; i < n; i++) {
        if (s[i] < '0' || s[i] > '9') return 0;
    }
    return 1;
}

static int valid_phone(const char *s) { return s[0] == '0' && is_digits(s, 10); }

static int valid_email(const char *s) {
    const char *at = strchr(s, '@');
    return at && at != s && strchr(at + 1, '.') && at[1] != '.' && s[strlen(s) - 1] != '.' && !strchr(s, ' ')
        && strchr(at + 1, '@') == NULL;
}

static int strong_password(const char *p) {
    int lower = 0, upper = 0, digit = 0, special = 0;
    for (const char *c = p; *c; c++) {
        if (*c >= 'a' && *c <= 'z') lower = 1;
        else if (*c >= 'A' && *c <= 'Z') upper = 1;
        else if (*c >= '0' && *c <= '9') digit = 1;
        else if (strchr("@#$%^&+=!~*()-_:;\"',.<>?/{}[]|\\", *c)) special = 1;
    }
    return strlen(p) >= 8 && lower && upper && digit && special;
}

static void random_bytes(unsigned char *out, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(out, 1, n, f) != n) {
        for (size_t i = 0; i < n; i++) out[i] = (unsigned char) rand();
    }
    if (f) fclose(f);
}

static char *random_hex(size_t bytes) {
    unsigned char raw[64];
    char *hex = malloc(bytes * 2 + 1);
    random_bytes(raw, bytes);
    for (size_t i = 0; i < bytes; i++) sprintf(hex + i * 2, "%02x", raw[i]);
    return hex;
}

static void put_base64url(buf *b, const char *s) {
    static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    size_t n = strlen(s);
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) s[i] << 16;
        if (i + 1 < n) v |= (unsigned char) s[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) s[i + 2];
        char out[4] = {alphabet[v >> 18 & 63], alphabet[v >> 12 & 63], alphabet[v >> 6 & 63], alphabet[v & 63]};
        put(b, out, i + 2 < n ? 4 : i + 1 < n ? 3 : 2);
    }
}

/* ---------- answers ---------- */

/* {"success":true,"statusCode":200,"data":"<data as a JSON string>"} */
static char *ok(buf *data) {
    buf b = {0};
    puts_(&b, "{\"success\":true,\"statusCode\":200,\"errorCode\":\"\",\"error\":\"\",\"data\":");
    put_json_string(&b, data->s ? data->s : "{}");
    puts_(&b, "}");
    free(data->s);
    return b.s;
}

/* A success whose data only says what was done. */
static char *ok_message(const char *message) {
    buf data = {0};
    puts_(&data, "{");
    put_field(&data, "message", message, 1);
    puts_(&data, "}");
    return ok(&data);
}

/* A failure: the code both at the top (errorCode) and in data (error_code), with the message. */
static char *fail(int status, const char *code, const char *message) {
    buf data = {0}, b = {0};
    puts_(&data, "{");
    put_field(&data, "error_code", code, 1);
    put_field(&data, "message", message, 0);
    puts_(&data, "}");
    putf(&b, "{\"success\":false,\"statusCode\":%d", status);
    put_field(&b, "errorCode", code, 0);
    put_field(&b, "error", message, 0);
    puts_(&b, ",\"data\":");
    put_json_string(&b, data.s);
    puts_(&b, "}");
    free(data.s);
    return b.s;
}

/* ---------- state ---------- */

static int find_account(const char *identifier) {
    if (identifier[0] == 0) return -1;
    for (int i = 0; i < account_count; i++) {
        if (strcmp(accounts[i].phone, identifier) == 0 || strcmp(accounts[i].email, identifier) == 0) return i;
    }
    return -1;
}

static int add_account(const char *full_name, const char *email, const char *phone, const char *birthday,
                       const char *password, const char *device) {
    accounts = realloc(accounts, sizeof(account) * (account_count + 1));
    account *a = &accounts[account_count];
    char id[32];
    snprintf(id, sizeof id, "%d", 100001 + account_count);
    a->id = dup_(id);
    if (device[0]) snprintf(id, sizeof id, "guest_%d", 100001 + account_count);
    a->username = dup_(device[0] ? id : phone[0] ? phone : email);
    a->full_name = dup_(full_name);
    a->email = dup_(email);
    a->phone = dup_(phone);
    a->birthday = dup_(birthday);
    a->password = dup_(password);
    a->device = dup_(device);
    return account_count++;
}

static char *add_token(int account_index, int kind, const char *value) {
    tokens = realloc(tokens, sizeof(token) * (token_count + 1));
    tokens[token_count] = (token) {dup_(value), account_index, kind, 0};
    return tokens[token_count++].value;
}

static int find_token(const char *value, int kind) {
    for (int i = 0; i < token_count; i++) {
        if (tokens[i].kind == kind && !tokens[i].used && strcmp(tokens[i].value, value) == 0) return i;
    }
    return -1;
}

/* An access token shaped as a JWT (unsigned) whose payload names the account. */
static char *issue_tokens(int account_index) {
    const char *username = accounts[account_index].username;
    buf payload = {0}, jwt = {0}, data = {0};
    char *jti = random_hex(8), *refresh = random_hex(24);
    long now = (long) time(NULL);
    puts_(&payload, "{");
    put_field(&payload, "sub", accounts[account_index].id, 1);
    put_field(&payload, "preferred_username", username, 0);
    put_field(&payload, "jti", jti, 0);
    putf(&payload, ",\"iat\":%ld,\"exp\":%ld}", now, now + TOKEN_LIFETIME_S);
    put_base64url(&jwt, "{\"alg\":\"none\",\"typ\":\"JWT\"}");
    puts_(&jwt, ".");
    put_base64url(&jwt, payload.s);
    puts_(&jwt, ".");
    puts_(&jwt, jti);
    add_token(account_index, TOKEN_ACCESS, jwt.s);
    add_token(account_index, TOKEN_REFRESH, refresh);

    puts_(&data, "{");
    put_field(&data, "access_token", jwt.s, 1);
    put_field(&data, "refresh_token", refresh, 0);
    putf(&data, ",\"expires_in\":%d", TOKEN_LIFETIME_S);
    if (accounts[account_index].device[0]) put_field(&data, "username", username, 0);
    puts_(&data, "}");
    free(payload.s);
    free(jwt.s);
    free(jti);
    free(refresh);
    return ok(&data);
}

/* Makes a new six-digit code for contact and "sends" it. */
static void send_code(const char *contact, int purpose) {
    unsigned char raw[4];
    char code[7];
    random_bytes(raw, sizeof raw);
    unsigned v = ((unsigned) raw[0] << 24 | raw[1] << 16 | raw[2] << 8 | raw[3]) % 1000000u;
    snprintf(code, sizeof code, "%06u", v);
    for (int i = 0; i < code_count; i++) {
        if (codes[i].purpose == purpose && strcmp(codes[i].contact, contact) == 0) codes[i].used = 1;
    }
    codes = realloc(codes, sizeof(otp_code) * (code_count + 1));
    codes[code_count++] = (otp_code) {dup_(contact), dup_(code), purpose, 0, 0, time(NULL)};

    const char *path = getenv("JALVANIA_OTP_FILE");
    FILE *out = path && path[0] ? fopen(path, "a") : NULL;
    fprintf(out ? out : stderr, "%s %s\n", contact, code);
    if (out) fclose(out);
}

static int codes_sent(const char *contact, int purpose) {
    int n = 0;
    for (int i = 0; i < code_count; i++) {
        if (codes[i].purpose == purpose && strcmp(codes[i].contact, contact) == 0) n++;
    }
    return n;
}

/* The newest live code for contact, or -1. */
static int live_code(const char *contact, int purpose) {
    for (int i = code_count - 1; i >= 0; i--) {
        if (codes[i].purpose == purpose && !codes[i].used && strcmp(codes[i].contact, contact) == 0) return i;
    }
    return -1;
}

/* ---------- JNI ---------- */

#define ARG(n) const char *a##n = j##n ? (*env)->GetStringUTFChars(env, j##n, NULL) : ""
#define FREE(n) if (j##n) (*env)->ReleaseStringUTFChars(env, j##n, a##n)

static jstring answer(JNIEnv *env, char *json) {
    jstring result = (*env)->NewStringUTF(env, json);
    free(json);
    return result;
}

/* guestLogin(deviceId, password, serverIp, debug): the same device keeps one guest account. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_guestLogin(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jstring j3, jboolean debug) {
    ARG(1); ARG(2); ARG(3);
    char *json;
    pthread_mutex_lock(&lock);
    if (a1[0] == 0 || a2[0] == 0) {
        json = fail(400, "DEVICE_ID_REQUIRED", "");
    } else {
        int found = -1;
        for (int i = 0; i < account_count; i++) {
            if (strcmp(accounts[i].device, a1) == 0) found = i;
        }
        if (found < 0) found = add_account("", "", "", "", a2, a1);
        if (strcmp(accounts[found].password, a2) != 0) {
            json = fail(401, "USERNAME_PASSWORD_INVALID", "");
        } else {
            json = issue_tokens(found);
        }
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2); FREE(3);
    return answer(env, json);
}

/* login(clientId, clientSecret, username, password, scope, serverIp, debug); username is a phone or email. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_login(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jstring j3, jstring j4, jstring j5, jstring j6,
        jboolean debug) {
    ARG(1); ARG(2); ARG(3); ARG(4); ARG(5); ARG(6);
    char *json;
    pthread_mutex_lock(&lock);
    int i = find_account(a3);
    if (a3[0] == 0 || a4[0] == 0) {
        json = fail(400, "USERNAME_AND_PASSWORD_REQUIRED", "");
    } else if (i < 0 || accounts[i].device[0] || strcmp(accounts[i].password, a4) != 0) {
        json = fail(401, "USERNAME_PASSWORD_INVALID", "");
    } else {
        json = issue_tokens(i);
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2); FREE(3); FREE(4); FREE(5); FREE(6);
    return answer(env, json);
}

/* requestOtpRegister(contact, debug): a code for a phone or email not yet registered. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_requestOtpRegister(
        JNIEnv *env, jclass cls, jstring j1, jboolean debug) {
    ARG(1);
    char *json;
    pthread_mutex_lock(&lock);
    int email = strchr(a1, '@') != NULL;
    if (email ? !valid_email(a1) : !valid_phone(a1)) {
        json = fail(400, email ? "INVALID_EMAIL_FORMAT" : "INVALID_PHONE_FORMAT", "The contact is not valid.");
    } else if (find_account(a1) >= 0) {
        json = fail(409, "USER_ALREADY_EXISTS", "This contact is already registered.");
    } else if (codes_sent(a1, PURPOSE_REGISTER) >= MAX_CODES_PER_CONTACT) {
        json = fail(429, "OTP_SEND_LIMIT_EXCEEDED", "Too many codes were sent.");
    } else {
        send_code(a1, PURPOSE_REGISTER);
        json = ok_message("OTP sent");
    }
    pthread_mutex_unlock(&lock);
    FREE(1);
    return answer(env, json);
}

/* register(fullName, email, phone, day, month, year, otp, password, confirmPassword, channel, captcha, debug) */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_register(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jstring j3, jstring j4, jstring j5, jstring j6,
        jstring j7, jstring j8, jstring j9, jstring j10, jstring j11, jboolean debug) {
    ARG(1); ARG(2); ARG(3); ARG(4); ARG(5); ARG(6); ARG(7); ARG(8); ARG(9); ARG(10); ARG(11);
    char *json = NULL;
    pthread_mutex_lock(&lock);
    int by_email = strcmp(a10, "email") == 0;
    const char *contact = by_email ? a2 : a3;
    int code = live_code(contact, PURPOSE_REGISTER);
    if (by_email && a2[0] == 0) json = fail(400, "EMAIL_REQUIRED", "An email is required.");
    else if (by_email && !valid_email(a2)) json = fail(400, "EMAIL_INVALID", "The email is not valid.");
    else if (!by_email && a3[0] == 0) json = fail(400, "PHONE_REQUIRED", "A phone number is required.");
    else if (!by_email && !valid_phone(a3)) json = fail(400, "PHONE_INVALID", "The phone number is not valid.");
    else if (a8[0] == 0) json = fail(400, "PASSWORD_REQUIRED", "A password is required.");
    else if (strcmp(a8, a9) != 0) json = fail(400, "PASSWORD_MISMATCH", "The passwords do not match.");
    else if (!strong_password(a8)) json = fail(400, "WEAK_PASSWORD", "The password is too weak.");
    else if (a3[0] && find_account(a3) >= 0) json = fail(409, "PHONE_EXISTS", "The phone number is taken.");
    else if (a2[0] && find_account(a2) >= 0) json = fail(409, "EMAIL_EXISTS", "The email is taken.");
    else if (code < 0 || time(NULL) - codes[code].sent > CODE_LIFETIME_S || strcmp(codes[code].code, a7) != 0)
        json = fail(400, "INVALID_OTP", "The code is wrong.");
    if (json == NULL) {
        char birthday[40];
        buf data = {0};
        codes[code].used = 1;
        snprintf(birthday, sizeof birthday, "%s-%s-%s", a6, a5, a4);
        int i = add_account(a1, a2, a3, birthday, a8, "");
        puts_(&data, "{");
        put_field(&data, "object_id", accounts[i].id, 1);
        put_field(&data, "user_id", accounts[i].username, 0);
        put_field(&data, "email", accounts[i].email, 0);
        puts_(&data, "}");
        json = ok(&data);
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2); FREE(3); FREE(4); FREE(5); FREE(6); FREE(7); FREE(8); FREE(9); FREE(10); FREE(11);
    return answer(env, json);
}

/* forgotPassword(unused, identifier, debug): sends a reset code to an account's phone or email. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_forgotPassword(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jboolean debug) {
    ARG(1); ARG(2);
    char *json;
    pthread_mutex_lock(&lock);
    int code = live_code(a2, PURPOSE_RESET);
    if (a2[0] == 0) {
        json = fail(400, "PHONE_OR_EMAIL_REQUIRED", "A phone number or email is required.");
    } else if (find_account(a2) < 0) {
        json = fail(404, "USER_NOT_FOUND", "No account was found.");
    } else if (code >= 0 && time(NULL) - codes[code].sent < RESEND_WAIT_S) {
        json = fail(429, "OTP_ALREADY_SENT", "A code was already sent.");
    } else {
        send_code(a2, PURPOSE_RESET);
        json = ok_message("OTP sent");
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2);
    return answer(env, json);
}

/* verifyOtp(identifier, otp, debug): a right reset code gives a one-time reset token. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_verifyOtp(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jboolean debug) {
    ARG(1); ARG(2);
    char *json;
    pthread_mutex_lock(&lock);
    int account_index = find_account(a1);
    int code = live_code(a1, PURPOSE_RESET);
    if (a1[0] == 0) {
        json = fail(400, "PHONE_OR_EMAIL_REQUIRED", "A phone number or email is required.");
    } else if (account_index < 0) {
        json = fail(404, "USER_NOT_FOUND", "No account was found.");
    } else if (code < 0) {
        json = fail(404, "OTP_NOT_FOUND", "No code was sent.");
    } else if (time(NULL) - codes[code].sent > CODE_LIFETIME_S) {
        codes[code].used = 1;
        json = fail(400, "OTP_EXPIRED", "The code has expired.");
    } else if (strcmp(codes[code].code, a2) != 0) {
        if (++codes[code].wrong >= MAX_WRONG_CODES) {
            codes[code].used = 1;
            json = fail(429, "TOO_MANY_ATTEMPTS", "Too many wrong codes.");
        } else {
            json = fail(400, "INVALID_OTP", "The code is wrong.");
        }
    } else {
        buf data = {0};
        char *reset = random_hex(24);
        codes[code].used = 1;
        add_token(account_index, TOKEN_RESET, reset);
        puts_(&data, "{");
        put_field(&data, "data", reset, 1);
        puts_(&data, "}");
        free(reset);
        json = ok(&data);
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2);
    return answer(env, json);
}

/* changePassword(appKey, resetToken, password, confirmPassword, debug) */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_changePassword(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jstring j3, jstring j4, jboolean debug) {
    ARG(1); ARG(2); ARG(3); ARG(4);
    char *json;
    pthread_mutex_lock(&lock);
    int t = find_token(a2, TOKEN_RESET);
    if (t < 0) {
        json = fail(401, "INVALID_TOKEN", "The reset session is not valid. Please start again.");
    } else if (a3[0] == 0) {
        json = fail(400, "PASSWORD_REQUIRED", "A password is required.");
    } else if (strcmp(a3, a4) != 0) {
        json = fail(400, "PASSWORD_MISMATCH", "The passwords do not match.");
    } else if (!strong_password(a3)) {
        json = fail(400, "WEAK_PASSWORD", "The password is too weak.");
    } else {
        account *a = &accounts[tokens[t].account];
        free(a->password);
        a->password = dup_(a3);
        tokens[t].used = 1;
        json = ok_message("Password changed");
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2); FREE(3); FREE(4);
    return answer(env, json);
}

/* getUserInfo(codeVerifier, accessToken, debug): the account behind a live access token. */
JNIEXPORT jstring JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_getUserInfo(
        JNIEnv *env, jclass cls, jstring j1, jstring j2, jboolean debug) {
    ARG(1); ARG(2);
    char *json;
    pthread_mutex_lock(&lock);
    int t = find_token(a2, TOKEN_ACCESS);
    if (t < 0) {
        json = fail(401, "INVALID_TOKEN", "The access token is not valid.");
    } else {
        buf data = {0};
        account *a = &accounts[tokens[t].account];
        puts_(&data, "{");
        put_field(&data, "user_id", a->id, 1);
        put_field(&data, "username", a->username, 0);
        put_field(&data, "full_name", a->full_name, 0);
        put_field(&data, "email", a->email, 0);
        put_field(&data, "phone", a->phone, 0);
        put_field(&data, "birthday", a->birthday, 0);
        puts_(&data, "}");
        json = ok(&data);
    }
    pthread_mutex_unlock(&lock);
    FREE(1); FREE(2);
    return answer(env, json);
}
