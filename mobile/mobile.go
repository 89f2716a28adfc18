// Package mobile is the agent server's client, bound with gobind; a failure is {"error":"..."}.
package mobile

import (
	"bytes"
	"encoding/json"
	"io"
	"net/http"
	"runtime"
	"runtime/debug"
)

type AgentGrant struct {
	AgentID   string
	Enabled   bool
	ReleaseID string
}

type config struct {
	ServerBaseURL, ServiceAPIKey, BootstrapAPIKey, DeviceID, AccessToken string
}

type Client struct {
	cfg        config
	delegation string
	closed     bool
	err        string
}

var lastServer string

func result(v any) string { b, _ := json.Marshal(v); return string(b) }

func fail(msg string) string { return result(map[string]string{"error": msg}) }

func raw(s string) json.RawMessage {
	if s == "" {
		return nil
	}
	return json.RawMessage(s)
}

func decode(v any, docs ...string) string {
	for _, d := range docs {
		if err := json.Unmarshal([]byte(d), v); d != "" && err != nil {
			return err.Error()
		}
	}
	return ""
}

func call(method, u string, body any, header map[string]string) string {
	b, err := json.Marshal(body)
	if err != nil {
		return fail(err.Error())
	}
	req, err := http.NewRequest(method, u, bytes.NewReader(b))
	if err != nil {
		return fail(err.Error())
	}
	for k, v := range header {
		req.Header.Set(k, v)
	}
	resp, err := http.DefaultClient.Do(req)
	if err != nil {
		return fail(err.Error())
	}
	defer resp.Body.Close()
	if b, err = io.ReadAll(resp.Body); err != nil || !json.Valid(b) {
		return fail(resp.Status)
	}
	return string(b)
}

func BuildInfo() string {
	info := map[string]any{"goVersion": runtime.Version(), "os": runtime.GOOS, "arch": runtime.GOARCH}
	if bi, ok := debug.ReadBuildInfo(); ok {
		info["main"], info["settings"] = bi.Main, bi.Settings
	}
	return result(info)
}

func Activate(activationCodeJSON, deviceInfoJSON string) string {
	var in struct{ ServerBaseURL, Code string }
	if err := decode(&in, activationCodeJSON); err != "" {
		return fail(err)
	}
	lastServer = in.ServerBaseURL
	return call("POST", lastServer+"/v1/activate", map[string]any{"code": in.Code, "device": raw(deviceInfoJSON)}, nil)
}

func Refresh(accessToken, deviceID string) string {
	return call("POST", lastServer+"/v1/refresh", map[string]string{"accessToken": accessToken, "deviceID": deviceID}, nil)
}

func Bootstrap(embeddedConfigJSON, activationTokenJSON string) string {
	answer := NewMulti(embeddedConfigJSON, activationTokenJSON, "").do("GET", "/v1/bootstrap", nil)
	var out struct{ Grants []AgentGrant }
	if decode(&out, answer); out.Grants == nil {
		return answer
	}
	return result(out)
}

func NewMulti(embeddedConfigJSON, activationTokenJSON, optionsJSON string) *Client {
	c := &Client{}
	c.err = decode(&c.cfg, embeddedConfigJSON, activationTokenJSON) + decode(&map[string]any{}, optionsJSON)
	if c.err == "" {
		lastServer = c.cfg.ServerBaseURL
	}
	return c
}

func New(serverBaseURL, serviceAPIKey, bootstrapAPIKey, deviceID, optionsJSON string) *Client {
	return NewMulti(result(config{serverBaseURL, serviceAPIKey, bootstrapAPIKey, deviceID, ""}), "", optionsJSON)
}

func (c *Client) do(method, path string, body any) string {
	if c.closed {
		return fail("client is closed")
	} else if c.err != "" {
		return fail(c.err)
	}
	return call(method, c.cfg.ServerBaseURL+path, body, map[string]string{
		"X-Service-Key": c.cfg.ServiceAPIKey, "X-Bootstrap-Key": c.cfg.BootstrapAPIKey, "X-Device-ID": c.cfg.DeviceID,
		"X-Access-Token": c.cfg.AccessToken, "X-Employee-Delegation": c.delegation,
	})
}

func (c *Client) GetRuntimeStatus() string {
	return result(map[string]any{"serverBaseURL": c.cfg.ServerBaseURL, "deviceID": c.cfg.DeviceID, "hasAccessToken": c.cfg.AccessToken != "",
		"delegation": c.delegation, "closed": c.closed, "server": json.RawMessage(c.do("GET", "/v1/status", nil))})
}

func (c *Client) Transcribe(request string) string {
	return c.do("POST", "/v1/transcriptions", raw(request))
}

func (c *Client) CreateVoiceRecordJob(request string) string {
	return c.do("POST", "/v1/jobs", raw(request))
}

func (c *Client) GetVoiceRecordJob(job string) string { return c.do("GET", "/v1/jobs/"+job, nil) }

func (c *Client) ListVoiceRecordJobs(options string) string {
	return c.do("GET", "/v1/jobs", raw(options))
}

func (c *Client) CancelVoiceRecordJob(job, reason string) string {
	return c.do("POST", "/v1/jobs/"+job+"/cancel", map[string]string{"reason": reason})
}

func (c *Client) RetryVoiceRecordJob(job, reason string) string {
	return c.do("POST", "/v1/jobs/"+job+"/retry", map[string]string{"reason": reason})
}

func (c *Client) GetVoiceRecordDraft(job string) string {
	return c.do("GET", "/v1/jobs/"+job+"/draft", nil)
}

func (c *Client) CreateUploadSession(request string) string {
	return c.do("POST", "/v1/uploads", raw(request))
}

func (c *Client) CompleteUpload(uploadID string) string {
	return c.do("POST", "/v1/uploads/"+uploadID+"/complete", nil)
}

func (c *Client) reply(structured bool, threadID, message, provider, model, employeeID, patientID, payloadJSON, optionsJSON string) string {
	return c.do("POST", "/v1/replies", map[string]any{"threadID": threadID, "message": message, "provider": provider, "model": model, "structured": structured,
		"employeeID": employeeID, "patientID": patientID, "attachments": raw(payloadJSON), "options": raw(optionsJSON)})
}

func (c *Client) Reply(threadID, message, provider, model string) string {
	return c.reply(false, threadID, message, provider, model, "", "", "", "")
}
func (c *Client) ReplyWithAttachments(threadID, message, provider, model, payloadJSON string) string {
	return c.reply(false, threadID, message, provider, model, "", "", payloadJSON, "")
}
func (c *Client) ReplyWithEmployee(threadID, message, provider, model, employeeID string) string {
	return c.reply(false, threadID, message, provider, model, employeeID, "", "", "")
}
func (c *Client) ReplyWithPatient(threadID, message, provider, model, patientID string) string {
	return c.reply(false, threadID, message, provider, model, "", patientID, "", "")
}
func (c *Client) ReplyWithEmployeeAndPatient(threadID, message, provider, model, employeeID, patientID string) string {
	return c.reply(false, threadID, message, provider, model, employeeID, patientID, "", "")
}
func (c *Client) ReplyWithEmployeeAndPatientAttachments(threadID, message, provider, model, employeeID, patientID, payloadJSON string) string {
	return c.reply(false, threadID, message, provider, model, employeeID, patientID, payloadJSON, "")
}
func (c *Client) ReplyWithEmployeeAttachments(threadID, message, provider, model, employeeID, payloadJSON string) string {
	return c.reply(false, threadID, message, provider, model, employeeID, "", payloadJSON, "")
}
func (c *Client) ReplyStructured(threadID, message, provider, model string) string {
	return c.reply(true, threadID, message, provider, model, "", "", "", "")
}
func (c *Client) ReplyStructuredWithAttachments(threadID, message, provider, model, payloadJSON string) string {
	return c.reply(true, threadID, message, provider, model, "", "", payloadJSON, "")
}
func (c *Client) ReplyStructuredWithEmployee(threadID, message, provider, model, employeeID string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, "", "", "")
}
func (c *Client) ReplyStructuredWithEmployeeAttachments(threadID, message, provider, model, employeeID, payloadJSON string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, "", payloadJSON, "")
}
func (c *Client) ReplyStructuredWithEmployeeAndPatient(threadID, message, provider, model, employeeID, patientID string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, patientID, "", "")
}
func (c *Client) ReplyStructuredWithEmployeeAndPatientAttachments(threadID, message, provider, model, employeeID, patientID, payloadJSON string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, patientID, payloadJSON, "")
}
func (c *Client) ReplyStructuredWithEmployeeOptions(threadID, message, provider, model, employeeID, optionsJSON string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, "", "", optionsJSON)
}
func (c *Client) ReplyStructuredWithEmployeeAndPatientOptions(threadID, message, provider, model, employeeID, patientID, optionsJSON string) string {
	return c.reply(true, threadID, message, provider, model, employeeID, patientID, "", optionsJSON)
}

func (c *Client) UpdateEmployeeDelegation(delegation string) { c.delegation = delegation }
func (c *Client) ClearEmployeeDelegation()                   { c.delegation = "" }
func (c *Client) UpdateCredentials(credentials string)       { c.err = decode(&c.cfg, credentials) }
func (c *Client) UpdateAccessToken(accessToken string)       { c.cfg.AccessToken = accessToken }
func (c *Client) Close()                                     { c.closed = true }
