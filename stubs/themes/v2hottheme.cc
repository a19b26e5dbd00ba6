{
  "data": {
    "theme_list": [
      {
        "title": "Red Sunset",
        "video": "http://callshow-api.example/media/hot1.mp4",
        "preview": "http://callshow-api.example/media/hot1.png",
        "caller": "Mom",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      },
      {
        "title": "Green Meadow",
        "video": "http://callshow-api.example/media/hot2.mp4",
        "preview": "http://callshow-api.example/media/hot2.png",
        "caller": "Dad",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      },
      {
        "title": "Blue Ocean",
        "video": "http://callshow-api.example/media/hot3.mp4",
        "preview": "http://callshow-api.example/media/hot3.png",
        "caller": "Alice",
        "portrait": "http://callshow-api.example/media/portrait.png",
        "answer": "http://callshow-api.example/media/answer.png",
        "refuse": "http://callshow-api.example/media/refuse.png"
      }
    ]
  }
}
