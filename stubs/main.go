// Stand-in for the agent server, in memory, on its -addr setting. Its speech-to-text and language
// model are plain stand-ins that derive every answer from the request.
package main

import (
	"crypto/rand"
	"crypto/sha256"
	"encoding/json"
	"errors"
	"flag"
	"fmt"
	"io"
	"log"
	"net/http"
	"strings"
	"sync"
	"time"
)

type job struct {
	ID, UploadID, Status, Reason, Transcript string
}

type request struct {
	*http.Request
	body, Audio []byte
	Limit       int
	Structured  bool

	Code, AccessToken, DeviceID, UploadID, Reason, Status, ThreadID, Message, Provider, Model, EmployeeID, PatientID string

	Attachments, Options json.RawMessage
}

var (
	mu           sync.Mutex
	serviceKey   = flag.String("service-key", "", "")
	bootstrapKey = flag.String("bootstrap-key", "", "")
	grants       = flag.String("grants", "[]", "")
	codes        = map[string]bool{}
	tokens       = map[string]string{}
	uploads      = map[string][]byte{}
	jobs         []*job
	count        int
)

func no(msg string) (any, error) { return nil, errors.New(msg) }

func newID(kind string) string { count++; return fmt.Sprintf("%s-%d", kind, count) }

func issue(device string) (any, error) {
	token := rand.Text()
	tokens[token] = device
	return map[string]any{"accessToken": token, "deviceID": device, "expiresAt": time.Now().Add(time.Hour)}, nil
}

func checkToken(r *request, required bool) error {
	t := r.Header.Get("X-Access-Token")
	if _, ok := tokens[t]; !ok && (required || t != "") {
		return errors.New("access token not valid")
	}
	return nil
}

func transcribe(audio []byte) map[string]any {
	words := strings.FieldsFunc(string(audio), func(c rune) bool { return c <= ' ' || c > '~' })
	return map[string]any{"transcript": strings.Join(words, " "), "words": len(words)}
}

func find(r *request, states string) (*job, error) {
	for _, j := range jobs {
		if j.ID != r.PathValue("id") {
			continue
		} else if states != "" && !strings.Contains(states, j.Status) {
			return nil, errors.New("job is " + j.Status)
		}
		return j, nil
	}
	return nil, errors.New("unknown job")
}

func move(r *request, from, to string) (any, error) {
	j, err := find(r, from)
	if err == nil {
		j.Status, j.Reason = to, r.Reason
	}
	return j, err
}

const open = "POST /v1/activate|POST /v1/refresh|GET /v1/bootstrap|PUT /v1/uploads/{id}/data"

var routes = map[string]func(r *request) (any, error){
	"POST /v1/activate": func(r *request) (any, error) {
		if !codes[r.Code] {
			return no("unknown or used code")
		}
		delete(codes, r.Code)
		return issue(newID("device"))
	},
	"POST /v1/refresh": func(r *request) (any, error) {
		if device, ok := tokens[r.AccessToken]; !ok || device != r.DeviceID {
			return no("access token not valid")
		}
		delete(tokens, r.AccessToken)
		return issue(r.DeviceID)
	},
	"GET /v1/bootstrap": func(r *request) (any, error) {
		if r.Header.Get("X-Bootstrap-Key") != *bootstrapKey {
			return no("wrong bootstrap key")
		}
		return map[string]any{"grants": json.RawMessage(*grants)}, checkToken(r, true)
	},
	"GET /v1/status": func(r *request) (any, error) {
		return map[string]string{"deviceID": r.Header.Get("X-Device-ID")}, nil
	},
	"POST /v1/transcriptions": func(r *request) (any, error) {
		if len(r.Audio) == 0 {
			return no("no audio")
		}
		return transcribe(r.Audio), nil
	},
	"POST /v1/uploads": func(r *request) (any, error) {
		id := newID("upload")
		uploads[id] = nil
		return map[string]string{"uploadID": id, "uploadURL": "http://" + r.Host + "/v1/uploads/" + id + "/data"}, nil
	},
	"PUT /v1/uploads/{id}/data": func(r *request) (any, error) {
		if _, ok := uploads[r.PathValue("id")]; !ok {
			return no("unknown upload")
		}
		uploads[r.PathValue("id")] = r.body
		return map[string]int{"size": len(r.body)}, nil
	},
	"POST /v1/uploads/{id}/complete": func(r *request) (any, error) {
		data := uploads[r.PathValue("id")]
		if len(data) == 0 {
			return no("nothing was uploaded")
		}
		return map[string]any{"uploadID": r.PathValue("id"), "size": len(data), "sha256": fmt.Sprintf("%x", sha256.Sum256(data))}, nil
	},
	"POST /v1/jobs": func(r *request) (any, error) {
		if len(uploads[r.UploadID]) == 0 {
			return no("upload has no data")
		}
		j := &job{ID: newID("job"), UploadID: r.UploadID, Status: "queued"}
		jobs = append(jobs, j)
		return j, nil
	},
	// A read of a queued job processes it.
	"GET /v1/jobs/{id}": func(r *request) (any, error) {
		j, err := find(r, "")
		if err == nil && j.Status == "queued" {
			j.Transcript = transcribe(uploads[j.UploadID])["transcript"].(string)
			j.Status = map[bool]string{true: "completed", false: "failed"}[j.Transcript != ""]
		}
		return j, err
	},
	"GET /v1/jobs": func(r *request) (any, error) {
		list := []*job{}
		for _, j := range jobs {
			if (r.Status == "" || j.Status == r.Status) && (r.Limit <= 0 || len(list) < r.Limit) {
				list = append(list, j)
			}
		}
		return map[string]any{"jobs": list}, nil
	},
	"POST /v1/jobs/{id}/cancel": func(r *request) (any, error) { return move(r, "queued", "cancelled") },
	"POST /v1/jobs/{id}/retry":  func(r *request) (any, error) { return move(r, "failed cancelled", "queued") },
	"GET /v1/jobs/{id}/draft": func(r *request) (any, error) {
		j, err := find(r, "completed")
		if err != nil {
			return nil, err
		}
		words := strings.Fields(j.Transcript)
		return map[string]any{"title": strings.Join(words[:min(5, len(words))], " "), "text": j.Transcript, "wordCount": len(words)}, nil
	},
	"POST /v1/replies": func(r *request) (any, error) {
		words := strings.Fields(r.Message)
		if r.ThreadID == "" || len(words) == 0 {
			return no("no thread or message")
		}
		context := map[string]any{"provider": r.Provider, "model": r.Model, "words": len(words), "employeeID": r.EmployeeID, "patientID": r.PatientID,
			"delegation": r.Header.Get("X-Employee-Delegation"), "attachments": r.Attachments, "options": r.Options}
		if r.Structured {
			return map[string]any{"threadID": r.ThreadID, "answer": context}, nil
		}
		b, _ := json.Marshal(context)
		return map[string]any{"threadID": r.ThreadID, "text": fmt.Sprintf("%q ends %d words; %s", words[len(words)-1], len(words), b)}, nil
	},
}

func main() {
	addr := flag.String("addr", "127.0.0.1:0", "")
	codeList := flag.String("codes", "", "")
	flag.Parse()
	for _, c := range strings.Split(*codeList, ",") {
		codes[c] = c != ""
	}
	for pattern, handle := range routes {
		http.HandleFunc(pattern, func(w http.ResponseWriter, hr *http.Request) {
			mu.Lock()
			defer mu.Unlock()
			r := &request{Request: hr}
			var v any
			var err error
			if r.body, _ = io.ReadAll(hr.Body); hr.Method != "PUT" {
				err = json.Unmarshal(r.body, r)
			}
			if err == nil && !strings.Contains(open, pattern) {
				if err = checkToken(r, false); hr.Header.Get("X-Service-Key") != *serviceKey {
					err = errors.New("wrong service key")
				}
			}
			if err == nil {
				v, err = handle(r)
			}
			if err != nil {
				w.WriteHeader(400)
				v = map[string]string{"error": err.Error()}
			}
			json.NewEncoder(w).Encode(v)
		})
	}
	log.Fatal(http.ListenAndServe(*addr, nil))
}
