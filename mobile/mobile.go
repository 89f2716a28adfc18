// Package mobile is the native client of the agent server, bound to Java with gobind.
package mobile

import (
	"encoding/json"
	"runtime"
	"runtime/debug"
)

type AgentGrant struct {
	AgentID   string
	Enabled   bool
	ReleaseID string
}

type Client struct{}

func result(v any) string {
	b, err := json.Marshal(v)
	if err != nil {
		return fail(err.Error())
	}
	return string(b)
}

func fail(msg string) string { return result(map[string]string{"error": msg}) }

func BuildInfo() string {
	info := map[string]any{"goVersion": runtime.Version(), "os": runtime.GOOS, "arch": runtime.GOARCH}
	if bi, ok := debug.ReadBuildInfo(); ok {
		settings := map[string]string{}
		for _, s := range bi.Settings {
			settings[s.Key] = s.Value
		}
		info["module"], info["version"], info["settings"] = bi.Main.Path, bi.Main.Version, settings
	}
	return result(info)
}

func Activate(activationCodeJSON, deviceInfoJSON string) string       { return fail("todo") }
func Refresh(accessToken, deviceID string) string                     { return fail("todo") }
func Bootstrap(embeddedConfigJSON, activationTokenJSON string) string { return fail("todo") }
func NewMulti(embeddedConfigJSON, activationTokenJSON, optionsJSON string) *Client {
	return &Client{}
}
func New(serverBaseURL, serviceAPIKey, bootstrapAPIKey, deviceID, optionsJSON string) *Client {
	return &Client{}
}

func (c *Client) GetRuntimeStatus() string                               { return fail("todo") }
func (c *Client) Transcribe(request string) string                       { return fail("todo") }
func (c *Client) CreateVoiceRecordJob(request string) string             { return fail("todo") }
func (c *Client) GetVoiceRecordJob(job string) string                    { return fail("todo") }
func (c *Client) ListVoiceRecordJobs(options string) string              { return fail("todo") }
func (c *Client) CancelVoiceRecordJob(job, reason string) string         { return fail("todo") }
func (c *Client) RetryVoiceRecordJob(job, reason string) string          { return fail("todo") }
func (c *Client) GetVoiceRecordDraft(job string) string                  { return fail("todo") }
func (c *Client) CreateUploadSession(request string) string              { return fail("todo") }
func (c *Client) CompleteUpload(uploadID string) string                  { return fail("todo") }
func (c *Client) Reply(threadID, message, provider, model string) string { return fail("todo") }
func (c *Client) ReplyWithAttachments(threadID, message, provider, model, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyWithEmployee(threadID, message, provider, model, employeeID string) string {
	return fail("todo")
}
func (c *Client) ReplyWithPatient(threadID, message, provider, model, patientID string) string {
	return fail("todo")
}
func (c *Client) ReplyWithEmployeeAndPatient(threadID, message, provider, model, employeeID, patientID string) string {
	return fail("todo")
}
func (c *Client) ReplyWithEmployeeAndPatientAttachments(threadID, message, provider, model, employeeID, patientID, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyWithEmployeeAttachments(threadID, message, provider, model, employeeID, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyStructured(threadID, message, provider, model string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithAttachments(threadID, message, provider, model, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployee(threadID, message, provider, model, employeeID string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployeeAttachments(threadID, message, provider, model, employeeID, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployeeAndPatient(threadID, message, provider, model, employeeID, patientID string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployeeAndPatientAttachments(threadID, message, provider, model, employeeID, patientID, payloadJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployeeOptions(threadID, message, provider, model, employeeID, optionsJSON string) string {
	return fail("todo")
}
func (c *Client) ReplyStructuredWithEmployeeAndPatientOptions(threadID, message, provider, model, employeeID, patientID, optionsJSON string) string {
	return fail("todo")
}
func (c *Client) UpdateEmployeeDelegation(delegation string) {}
func (c *Client) ClearEmployeeDelegation()                   {}
func (c *Client) UpdateCredentials(credentials string)       {}
func (c *Client) UpdateAccessToken(accessToken string)       {}
func (c *Client) Close()                                     {}
