{
  "data": {
    "theme_list": [
      {
        "title": "Orange Glow",
        "video": "http://callshow-api.example/media/new1.mp4",
        "preview": "http://callshow-api.example/media/new1.png",
        "caller": "Bob",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      },
      {
        "title": "Purple Night",
        "video": "http://callshow-api.example/media/new2.mp4",
        "preview": "http://callshow-api.example/media/new2.png",
        "caller": "Carol",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      }
    ]
  }
}
