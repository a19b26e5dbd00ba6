{
  "data": {
    "theme_list": [
      {
        "title": "Teal Lagoon",
        "video": "http://callshow-api.example/media/rec1.mp4",
        "preview": "http://callshow-api.example/media/rec1.png",
        "caller": "Dave",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      },
      {
        "title": "Slate Storm",
        "video": "http://callshow-api.example/media/rec2.mp4",
        "preview": "http://callshow-api.example/media/rec2.png",
        "caller": "Eve",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      }
    ]
  }
}
